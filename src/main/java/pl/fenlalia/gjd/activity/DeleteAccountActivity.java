/*
 * First step of account deletion. The user must type text that equals the stored session token
 * before the feedback screen opens. Whatever that screen returns, its result code and any data, is
 * copied into this activity's result, and this activity finishes, so the outcome reaches the
 * original caller. A warning line is filled with the app name read from a theme attribute.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsHelper;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

public class DeleteAccountActivity extends ServerCommunicationActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }

        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        final Button deleteButton = (Button) findViewById(R.id.activity_delete_account_button);
        final TextView warningPart2 = (TextView) findViewById(R.id.activity_delete_account_warning_part_2_text_view);
        final EditText msisdnEditText = (EditText) findViewById(R.id.activity_delete_account_msisdn_edit_text);

        msisdnEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values must be non-empty and exactly equal as strings. The typed text is
                // compared as shown, including any separators the phone-number formatting watcher
                // inserted.
                if (!TextUtils.isEmpty(msisdnEditText.getText())
                        && !TextUtils.isEmpty(GJDApplication.appDataHolder.getSessionToken())
                        && msisdnEditText.getText().toString().equals(GJDApplication.appDataHolder.getSessionToken())) {

                    AnalyticsHelper.logClassEvent(getClass(), "delete_account", "go_to_feedback");
                    // Request code 1 is not checked when the result comes back; onActivityResult
                    // forwards every result.
                    startActivityForResult(new Intent(DeleteAccountActivity.this, DeleteAccountGetFeedbackActivity.class),
                            1);
                    hideSoftInput(msisdnEditText);
                } else {
                    Toast.makeText(DeleteAccountActivity.this,
                            R.string.activity_deleteAccount_msisdn_invalid_message, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The app name comes from the theme's appName attribute. The TypedArray is recycled right
        // after reading, as Android requires.
        final TypedArray application = obtainStyledAttributes(new int[]{R.attr.appName});
        final String appName = application.getString(0);
        application.recycle();

        warningPart2.setText(getString(R.string.activity_deleteAccount_warning_part3_p3, appName, getString(R.string.activity_starting_bd), getString(R.string.activity_starting_gja)));
    }
}
