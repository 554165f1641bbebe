/*
 * Collects a password for registering a phone number and validates the form with the server. The
 * phone number and an operator code come from the intent. If the code is missing,
 * ObtainPlayCodeActivity is started first and its result fills it in. The next button checks the
 * password and sends a RegistrationValidationRequest handled by RegisterFormCallback. A result for
 * request 31 then opens RegisterOrderActivity with this intent's extras plus any returned ones.
 */
package pl.fenlalia.gjd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.handlers.RegisterFormCallback;
import app.net.request.RegistrationValidationRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.ErrorClearingTextWatcher;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

public class RegisterWithPlayFormActivity extends ServerCommunicationActivity {
    public EditText passwordEditText;
    public TextInputLayout passwordInputLayout;
    public String msisdn;
    public String playCode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for request 31 leads on to the order step. Extras from data are added
        // after this activity's own, so on equal keys the returned values win.
        if (requestCode == 31) {
            Intent verificationResultIntent = new Intent(this, RegisterOrderActivity.class);
            verificationResultIntent.putExtras(getIntent());

            if (data != null) {
                verificationResultIntent.putExtras(data);
            }

            startActivityForResult(verificationResultIntent, 10002);
        } else if (requestCode == 10001 && resultCode == -10009) {
            data.getStringExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE");
            // The code is replaced only when request 10001 ends with -10009, and data must then be
            // non-null.
            playCode = data.getStringExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);
        // Canceled stays the result unless a later step sets another, so backing out reports a
        // cancel.
        setResult(Activity.RESULT_CANCELED);

        passwordEditText = (EditText) findViewById(R.id.activity_set_password_edit_text);
        passwordInputLayout = (TextInputLayout) findViewById(R.id.activity_set_password_text_input_layout);
        TextView rulesTextView = (TextView) findViewById(R.id.activity_set_password_rules_text_view);
        Button button = (Button) findViewById(R.id.activity_set_password_next_button);

        passwordEditText.addTextChangedListener(new ErrorClearingTextWatcher(passwordInputLayout));

        button.setOnClickListener((View v) ->
        {
            // An empty password blocks sending and shows an error on the field plus a toast. A
            // password longer than 30 characters is only logged and is still sent.
            boolean valid = true;

            if (!PackageViewUtilsKt.isNotEmpty(passwordEditText.getText().toString())) {
                AnalyticsHelper.logEvent("RegisterWithPlayActivity", "invalid_value", "password_empty");
                passwordInputLayout.setError(getString(R.string.global_fieldValidation_passwordInvalid));
                valid = false;
            }

            if (passwordEditText.getText().length() > 30) {
                AnalyticsHelper.logEvent("RegisterWithPlayActivity", "invalid_value", "password_over_30_chars");
            }

            if (valid) {
                // msisdn and playCode are read when the button is clicked, so a code that arrived
                // later through onActivityResult is the one used.
                executeRequest(new RegistrationValidationRequest(null, msisdn, passwordEditText.getText().toString(), null, playCode),
                        new RegisterFormCallback(RegisterWithPlayFormActivity.this));
            } else {
                Toast.makeText(this, R.string.global_fieldValidation_message, Toast.LENGTH_SHORT).show();
            }
        });

        rulesTextView.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_changePasswordOtp_rules, RegisterFormActivity.getCardTypeText(this, OperatorEnum.PLAY))));
        rulesTextView.setMovementMethod(LinkMovementMethod.getInstance());

        msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");

        playCode = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE");

        if (TextUtils.isEmpty(playCode)) {
            Intent playCodeIntent = new Intent(this, ObtainPlayCodeActivity.class);
            playCodeIntent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", msisdn);

            startActivityForResult(playCodeIntent, 10001);
        }
    }
}
