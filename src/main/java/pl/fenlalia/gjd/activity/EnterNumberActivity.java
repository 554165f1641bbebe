/*
 * First sign-in step: the user enters a phone number, which is validated and sent as a
 * CheckNumberRequest whose response goes to EnterNumberResponseHandler. The field can be prefilled
 * from an intent extra (auto-submitted when valid), from the last stored number, or from the
 * Google phone-number hint picker launched at start unless screen config disables it.
 * onActivityResult fills the field from the picker and forwards a -10007 result from any other
 * activity, closing this screen. Entering clears the app-wide password-change, session-expired and
 * logout flags, and analytics events mark where the number came from.
 */
package pl.fenlalia.gjd.activity;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.handlers.EnterNumberResponseHandler;
import app.net.request.CheckNumberRequest;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;


import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.view.PhoneNumberEditText;
import pl.fenlalia.gjd_zwd.R;

import app.dialog.PackageViewUtilsKt;

public class EnterNumberActivity extends ServerCommunicationActivity {

    private static final String TAG = "EnterNumberActivity";
    /**
     * Lets onActivityResult recognise the hint picker's result among other activity results.
     */
    private static final int REQUEST_CODE_HINT = 32;

    public PhoneNumberEditText msisdnEditText;
    public TextInputLayout msisdnInputLayout;
    /**
     * Remembered so the next-button handler can log whether the submitted number came from the
     * picker or was typed.
     */
    public String pickedMsisdn;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_HINT) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the picker's data is expected to hold a Credential whose ID is the
                // phone number.
                Credential selected = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                pickedMsisdn = selected.getId();
                // Keep only the last 9 digits of the picked number
                if (pickedMsisdn.length() > 9) {
                    pickedMsisdn = pickedMsisdn.substring(pickedMsisdn.length() - 9);
                }
                msisdnEditText.setText(pickedMsisdn);
                AnalyticsHelper.logEvent(TAG, "msisdn_read_from_sim", "success");
                AnalyticsHelper.logEvent(TAG, "select_insert_msisdn_picker_msisdn", null);
            } else {
                AnalyticsHelper.logEvent(TAG, "click_insert_msisdn_picker_cancel_or_empty", null);
            }
        } else if (resultCode == -10007) {
            if (data != null) {
                setResult(resultCode, data);
            } else {
                setResult(resultCode);
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen opts out of requiring a session; the assignment comes before super.onCreate.
        requireSession = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_number);
        // Entering this screen resets these three application-wide flags.
        GJDApplication.instance.passwordChangeRequired = false;
        GJDApplication.instance.sessionExpired = false;
        GJDApplication.instance.logoutPending = false;
        // Canceled unless a later setResult replaces it, such as the -10007 forward.
        setResult(RESULT_CANCELED);
        msisdnEditText = findViewById(R.id.activity_enter_number_msisdn_edit_text);
        msisdnInputLayout = findViewById(R.id.activity_enter_number_msisdn_input_layout);
        TextView rodoTextView = findViewById(R.id.activity_enter_number_rodo_text_view);
        Button nextButton = findViewById(R.id.activity_enter_number_next_button);
        rodoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The operator's privacy text is HTML converted to spans; the LinkMovementMethod set above
        // makes its links clickable.
        rodoTextView.setText(PackageViewUtilsKt.htmlToSpanned(GJDApplication.instance.getCurrentOperator().getRodoString(this)));
        nextButton.setOnClickListener(v -> {
            // The raw text from the custom field is what gets validated and sent.
            String msisdn = msisdnEditText.getRawText();
            if (PackageViewUtilsKt.isValidPhone(msisdn)) {
                // A picked number edited before submitting no longer equals pickedMsisdn and is
                // logged as manual.
                if (msisdn.equals(pickedMsisdn)) {
                    AnalyticsHelper.logEvent(TAG, "insert_msisdn", "picker");
                } else {
                    AnalyticsHelper.logEvent(TAG, "insert_msisdn", "manually");
                    AnalyticsHelper.logEvent(TAG, "fill_insert_msisdn_manually", null);
                }
                PackageViewUtilsKt.hideKeyboard(msisdnEditText);
                AnalyticsHelper.logEvent(TAG, "service_number_check", null);
                // The handler receives both this activity and the number that was checked.
                executeRequest(new CheckNumberRequest(msisdn), new EnterNumberResponseHandler(this, msisdn));
                hideSoftInput(msisdnEditText);
            } else {
                msisdnInputLayout.setError(getString(R.string.global_fieldValidation_msisdnIncorrect));
            }
        });
        msisdnInputLayout.setHint(getString(R.string.activity_enterNumber_msisdn_hint));
        // A valid number from the extra is filled in and submitted at once via callOnClick; an
        // invalid one is ignored and the stored last number is not tried.
        String msisdnFromExtra = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        if (!TextUtils.isEmpty(msisdnFromExtra)) {
            AnalyticsHelper.logEvent(TAG, "msisdn_read_from_sim", "from_intent");
            if (PackageViewUtilsKt.isValidPhone(msisdnFromExtra)) {
                msisdnEditText.setText(msisdnFromExtra);
                msisdnEditText.selectAll();
                nextButton.callOnClick();
            }
        } else {
            // The last-used number is read from preferences under the key "last_msisd".
            String lastMsisdn = AppPrefs.getString("last_msisd");
            if (PackageViewUtilsKt.isValidPhone(lastMsisdn)) {
                AnalyticsHelper.logEvent(TAG, "msisdn_read_from_sim", "last_msisdn");
                if (PackageViewUtilsKt.isValidPhone(lastMsisdn)) {
                    msisdnEditText.setText(lastMsisdn);
                    msisdnEditText.selectAll();
                    // One-shot watcher: logs the first edit of the prefilled number, then removes
                    // itself; it is added after setText, so the prefill itself does not trigger
                    // it.
                    msisdnEditText.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            AnalyticsHelper.logEvent(TAG, "msisdn_read_from_sim", "changed");
                            msisdnEditText.removeTextChangedListener(this);
                        }
                    });
                }
            }
        }
        // The picker is launched by default, also when the extra has already been submitted; the
        // screen config param can switch it off.
        if (getScreenConfig().getBooleanParam("show_number_chooser_dialog", true)) {
            // Builds the phone number hint picker intent and starts it
            CredentialPickerConfig config = new CredentialPickerConfig.Builder().setShowCancelButton(true).build();
            HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(config).setPhoneNumberIdentifierSupported(true).build();
            // The picker's result comes back as REQUEST_CODE_HINT.
            PendingIntent pIntent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
            try {
                startIntentSenderForResult(pIntent.getIntentSender(), REQUEST_CODE_HINT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // A failed send is recorded to Crashlytics; a missing picker activity is ignored
                // so the number can still be typed.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
            }
        }
        // The screen-view event is logged after all setup, including any auto-submit.
        AnalyticsHelper.logEvent(TAG, "view_insert_msisdn", null);
    }
}
