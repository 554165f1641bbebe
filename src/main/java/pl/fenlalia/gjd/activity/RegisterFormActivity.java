/*
 * Handles the first step of registration, the password screen, and chains the later steps through
 * startActivityForResult. A click checks the password length locally, then asks the server to
 * validate the number and password. A valid form yields the registration key and starts
 * PinActivity. onActivityResult passes each step's result on to the next step, copying this
 * activity's own intent extras forward each time, so every step sees the number and operator.
 */
package pl.fenlalia.gjd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import app.analytics.AnalyticsHelper;
import app.analytics.ErrorClearingTextWatcher;
import app.dialog.PackageViewUtilsKt;
import app.model2.BaseBean;
import app.net.request.RegistrationValidationRequest;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;
import pl.fenlalia.gjd_zwd.R;

/**
 * Registration of a new number (other operators than Play): the password is validated, the SMS PIN
 * is checked (PinActivity, which answers with the subscriptions), AgreementsActivity collects the
 * agreements, then RegisterOrderActivity shows the subscription choice, registers the account and
 * returns -10006 with the number and password.
 */
public class RegisterFormActivity extends ServerCommunicationActivity {
    public EditText passwordEditText;
    public TextInputLayout passwordInputLayout;
    /**
     * Read from the MSISDN extra in onCreate and sent with the validation request.
     */
    public String msisdn;
    /**
     * Stays null until the server reports a valid form; the order step is started with whatever it
     * holds.
     */
    public String registrationKey;

    /**
     * Names the operator whose SIM card the number belongs to, for the password rules text.
     */
    public static String getCardTypeText(Context context, OperatorEnum operator) {
        // A missing operator or NO_OPERATOR yields an empty string, so nothing is inserted into
        // the rules text.
        if (operator == null || OperatorEnum.NO_OPERATOR.equals(operator)) {
            return "";
        }
        // Underscores in the constant's name become hyphens, so a constant named X_Y is shown as
        // X-Y.
        return context.getString(R.string.activity_registerForm_cardType_p1, operator.name().replace('_', '-'));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -10011 comes from PinActivity once the PIN is verified, with the subscriptions; -38 from
        // AgreementsActivity, with the agreements, name and e-mail and all it was handed.
        if (resultCode == -10011) {
            Intent agreementsIntent = new Intent(this, AgreementsActivity.class);
            // This intent's extras go in first and the PIN result's after, so a key present in
            // both takes its value from data.
            agreementsIntent.putExtras(getIntent());
            agreementsIntent.putExtras(data);
            startActivityForResult(agreementsIntent, 1);
        } else if (resultCode == -38) {
            Intent orderIntent = new Intent(this, RegisterOrderActivity.class);
            orderIntent.putExtras(getIntent());
            // Here data may be null; the order step then gets only this intent's extras plus the
            // password and key.
            if (data != null) {
                orderIntent.putExtras(data);
            }
            // The password is read from the field at this moment, not kept from the value
            // validated on click.
            orderIntent.putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", passwordEditText.getText().toString());
            orderIntent.putExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY", registrationKey);
            startActivityForResult(orderIntent, 10002);
        } else {
            // Any other result, including the order step's, goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are in place when the base class's onCreate
        // runs.
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);
        // Cancelled is the default, so leaving reports RESULT_CANCELED until something sets
        // another result.
        setResult(Activity.RESULT_CANCELED);

        passwordEditText = findViewById(R.id.activity_set_password_edit_text);
        passwordInputLayout = findViewById(R.id.activity_set_password_text_input_layout);
        TextView rulesTextView = findViewById(R.id.activity_set_password_rules_text_view);
        Button button = findViewById(R.id.activity_set_password_next_button);

        msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        OperatorEnum operator = (OperatorEnum) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.OPERATOR");

        passwordEditText.addTextChangedListener(new ErrorClearingTextWatcher(passwordInputLayout));
        // The operator text is inserted into an HTML rules string; LinkMovementMethod makes any
        // links in it clickable.
        rulesTextView.setText(PackageViewUtilsKt.htmlToSpanned(getString(R.string.activity_changePasswordOtp_rules, getCardTypeText(this, operator))));
        rulesTextView.setMovementMethod(LinkMovementMethod.getInstance());

        button.setOnClickListener(v -> {
            String password = passwordEditText.getText().toString();
            // An empty and a short password fail the same check but get their own analytics label
            // and error text; no request is sent.
            if (!PackageViewUtilsKt.isPasswordLongEnough(password)) {
                AnalyticsHelper.logEvent("RegisterFormActivity", "invalid_value", TextUtils.isEmpty(password) ? "password_empty" : "password_short");
                passwordInputLayout.setError(getString(TextUtils.isEmpty(password) ? R.string.global_fieldValidation_passwordEmpty : R.string.global_fieldValidation_passwordShort));
                Toast.makeText(this, R.string.global_fieldValidation_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the number and password are sent; the other fields of the request are null.
            executeRequest(new RegistrationValidationRequest(null, msisdn, password, null, null), new ResultCallbackAdapter() {
                @Override
                public void onSuccess(BaseBean result) {
                    RegistrationFormValidationResponse response = (RegistrationFormValidationResponse) result;
                    // Any status other than FORM_VALID, a null one included, shows an error under
                    // the field instead.
                    if (RegistrationFormValidationResponse.RegistrationFormValidationStatus.FORM_VALID.equals(response.status)) {
                        AnalyticsHelper.logEvent("RegisterFormActivity", "form_valid", "");
                        // the key of this registration, checked with the PIN and sent with it
                        registrationKey = response.message;
                        Intent pinIntent = new Intent(RegisterFormActivity.this, PinActivity.class);
                        // PinActivity gets all of this intent's extras plus the password, the key
                        // and the IS_V2 flag; its result comes back with request code 1.
                        pinIntent.putExtras(getIntent());
                        pinIntent.putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", password);
                        pinIntent.putExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY", registrationKey);
                        pinIntent.putExtra("pl.fenlalia.gjd.IntentExtras.IS_V2", true);
                        startActivityForResult(pinIntent, 1);
                    } else {
                        AnalyticsHelper.logEvent("RegisterFormActivity", "form_validation_error", String.valueOf(response.status));
                        // The server's message is shown when it has one; otherwise a generic
                        // invalid-password text is shown.
                        passwordInputLayout.setError(TextUtils.isEmpty(response.message)
                                ? getString(R.string.global_fieldValidation_passwordInvalid) : response.message);
                    }
                }
            });
        });
    }
}
