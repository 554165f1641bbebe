/*
 * Final step of a password reset: the user types a new password, which is sent in a
 * ResetPasswordOtpRequest together with the phone number and PIN received as intent extras.
 * onCreate sets base-class flags, builds the form and fills its texts from remote config keys.
 * submitPassword validates the input, shows or clears the field error, and sends the request only
 * for a password long enough. On success the new password is handed back to the caller as the
 * activity result.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.network.ResultCallbackAdapter;
import app.net.request.ResetPasswordOtpRequest;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.analytics.ErrorClearingTextWatcher;
import app.contacts.RemoteConfigActivity;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class SetPasswordActivity extends GJDActivity {
    public EditText passwordEditText;
    public TextInputLayout passwordLayout;
    public String msisdn;
    public String pin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so the base class already sees them: the
        // action bar is hidden, no session is required, and cancelableOnError is off.
        setActionBarHidden(true);
        this.requireSession = false;
        this.cancelableOnError = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);

        passwordEditText = (EditText) findViewById(R.id.activity_set_password_edit_text);
        passwordLayout = (TextInputLayout) findViewById(R.id.activity_set_password_text_input_layout);

        Button button = (Button) findViewById(R.id.activity_set_password_next_button);
        TextView headerTextView = (TextView) findViewById(R.id.activity_set_password_header_text_view);
        TextView messageTextView = (TextView) findViewById(R.id.activity_set_password_message_text_view);
        TextView rulesTextView = (TextView) findViewById(R.id.activity_set_password_rules_text_view);

        passwordEditText.addTextChangedListener(new ErrorClearingTextWatcher(passwordLayout));
        showSoftInput(passwordEditText);
        button.setOnClickListener(view -> submitPassword());

        rulesTextView.setVisibility(View.GONE);

        setTextFromKey(headerTextView, "createPassword_header");
        setTextFromKey(messageTextView, "createPassword_input_message");
        RemoteConfigActivity.setTextIfNotEmpty(rulesTextView, getRemoteOrDefault("createPassword_regulations_message", null));
        RemoteConfigActivity.setTextIfNotEmpty(button, getRemoteOrDefault("createPassword_nextButton_text", null));

        // Both extras come from the screen that started this one; getStringExtra yields null for a
        // missing key, and the values go unchanged into the request.
        msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        pin = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.PIN");
    }

    public void submitPassword() {
        // textCounter becomes 1 only when the password passes the length check, and that value
        // alone decides whether the request below is sent.
        int textCounter = 0;
        String newPassword = passwordEditText.getText().toString();
        String errorMessage = null;

        // An empty password and a too-short one get different messages; TextUtils.isEmpty picks
        // which of the two.
        if (!PackageViewUtilsKt.isPasswordLongEnough(newPassword)) {
            errorMessage = getString(TextUtils.isEmpty(newPassword) ?
                    R.string.global_fieldValidation_passwordEmpty :
                    R.string.global_fieldValidation_passwordShort);
        } else if (PackageViewUtilsKt.isPasswordLongEnough(newPassword)) {
            textCounter++;
        } else {
            errorMessage = getString(R.string.global_fieldValidation_passwordInvalid);
        }

        // Setting and enabling the error together, or clearing and disabling it together, means a
        // passing submit removes an error left by an earlier one.
        if (!TextUtils.isEmpty(errorMessage)) {
            passwordLayout.setError(errorMessage);
            passwordLayout.setErrorEnabled(true);
        } else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }

        if (textCounter != 0) {
            executeRequestWithOptions(
                    new ResetPasswordOtpRequest(msisdn, pin, newPassword),
                    new ResultCallbackAdapter() {
                        @Override
                        public void onResult(BaseBean bean) {
                            // The reply is cast to EmptyBean and not read further; only the fact
                            // that the call succeeded matters here.
                            EmptyBean response = (EmptyBean) bean;
                            PackageViewUtilsKt.showSimpleDialogWithFlag(SetPasswordActivity.this, null,
                                    getString(R.string.activity_changePassword_success), true);
                            hideSoftInput(passwordEditText);
                            // setResult only records result code -41 with the password extra; they
                            // reach the caller when this activity finishes, which this method does
                            // not do itself.
                            Intent intent = new Intent();
                            intent.putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", newPassword);
                            setResult(-41, intent);
                        }
                    }, true);
        }
    }
}
