/*
 * Shows the add-child intro screen, whose button opens ContactsListActivity with request 42. A
 * non-cancelled result from that screen is passed straight back to this screen's caller, which
 * then closes. The result starts as cancelled, and the three child-registration flags on the
 * application are reset each time the screen is created.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import pl.fenlalia.androidutils.activities.ThemedActivity;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class AddChildActivity extends ThemedActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled result for request 42 skips the inner break and falls through to default, so
        // only a real result is forwarded and ends this screen.
        switch (requestCode) {
            case 42:
                if (resultCode != RESULT_CANCELED) {
                    setResult(resultCode, data);
                    finish();
                    break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen's system areas.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Button nextButton = findViewById(R.id.activity_register_next);
        nextButton.setOnClickListener(v -> {
            Intent contactsListIntent = new Intent(this, ContactsListActivity.class);
            startActivityForResult(contactsListIntent, 42);
        });
        int red = getResources().getColor(R.color.zwd_start_button);
        nextButton.setBackgroundColor(red);

        // The chained assignment sets all three flags to false.
        GJDApplication.instance.childRegistrationShown = GJDApplication.instance.childRegistrationStarted = GJDApplication.instance.childRegistrationFinished = false;

        // Setting the result to cancelled up front means leaving with back reports a cancellation;
        // only the request 42 branch replaces it.
        setResult(RESULT_CANCELED);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception ignored) {
            // brak ActionBar'a nie jest tu problemem
        }

        // Html.fromHtml turns the markup in the string resource into styled text.
        TextView descriptionTextView = (TextView) findViewById(R.id.activity_add_child_description);
        //noinspection deprecation
        descriptionTextView.setText(Html.fromHtml(getString(R.string.activity_add_child_description)));

    }

    /**
     * Empty, so no theme is applied on top of the layout.
     */
    @Override
    public void applyTheme() {

    }
}
