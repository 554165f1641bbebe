package pl.fenlalia.androidutils.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pl.fenlalia.gjd_zwd.R;

/**
 * Role chooser shown before the first login: the parent goes on (result 50006, with an intent that
 * skips this chooser from then on); the child leaves the app, which is meant for parents.
 */
public class StartActivity extends AppCompatActivity {

    public static final String SKIP_ROLE_CHOOSER = "pl.fenlalia.androidutils.SKIP_ROLE_CHOOSER";

    public static boolean hasSkipRoleChooser(Intent intent) {
        return intent != null && intent.getBooleanExtra(SKIP_ROLE_CHOOSER, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        Button parentButton = new Button(this);
        parentButton.setText(R.string.activity_start_parent_app);
        parentButton.setOnClickListener(v -> {
            setResult(50006, new Intent().putExtra(SKIP_ROLE_CHOOSER, true));
            finish();
        });
        Button childButton = new Button(this);
        childButton.setText(R.string.activity_start_child_app);
        childButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(parentButton);
        layout.addView(childButton);
        setContentView(layout);
    }
}
