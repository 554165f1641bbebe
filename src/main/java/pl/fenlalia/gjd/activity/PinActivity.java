/*
 * Verifies a four-digit code sent to the phone number passed in the Intent. The code reaches the
 * input field in one of three ways: it is read from an incoming SMS, taken from a deep-link URI in
 * onNewIntent, or typed by the user. onNextClick checks the format and sends one of three
 * verification requests, chosen by the Intent flags. The handlers then report back through the
 * static helpers showWrongPin and showPinExpired. A progress dialog covers the hidden layout until
 * a 100 ms timer or an SMS timeout reveals it.
 */
package pl.fenlalia.gjd.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.OtpView;

import app.ui.handlers.PinCheckHandler;
import app.ui.handlers.PinResetHandler;
import app.ui.handlers.PinVerificationHandler;
import app.net.request.OtpVerifyRequest;
import app.net.request.PinVerifyRequest;
import app.net.request.VerifyPhoneRequest;
import app.analytics.AnalyticsHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.activities.UtilsActivity;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd_zwd.R;

public class PinActivity extends ServerCommunicationActivity {
    private static final String TAG = "PinActivity";
    public String registrationKey;
    public String msisdn;
    public View rootLayout;
    public ProgressDialog progressDialog;
    public Handler handler;
    public Timer timer;
    public OtpView otpView;
    public Button nextButton;
    public TextView enterPinText;

    /**
     * Any exception from dismiss is swallowed, so the SMS callbacks and the timer can call this
     * without checking the dialog's state.
     */
    public static void dismissProgress(PinActivity activity) {
        try {
            activity.progressDialog.dismiss();
        } catch (Exception e) {
            // Nothing to do if fail
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The code is the URI's last path segment. The completion listener is removed before
        // setText, so filling the field does not fire a click, and the click is then made once
        // explicitly.
        if (intent.getData() != null) {
            final String pin = intent.getData().getLastPathSegment();
            otpView.setOtpCompletionListener(null);
            otpView.setText(pin);
            nextButton.callOnClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, so they are already in place when the base
        // class's onCreate runs.
        setActionBarHidden(true);
        requireSession = false;

        super.onCreate(savedInstanceState);

        msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        registrationKey = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY");

        // Both the phone number and the registration key are required. Without either one, the
        // screen returns RESULT_CANCELED and never inflates its layout.
        if (TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(registrationKey)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            setContentView(R.layout.activity_pin);

            rootLayout = findViewById(R.id.activity_pin_root_layout);
            otpView = findViewById(R.id.activity_pin_otp_text_view);
            nextButton = findViewById(R.id.activity_pin_next_button);
            TextView headerText = findViewById(R.id.activity_pin_header_text_view);
            enterPinText = findViewById(R.id.activity_pin_enter_pin_text_view);
            Button backButton = findViewById(R.id.activity_pin_back_button);

            enterPinText.setText(getString(R.string.activity_pin_message_p1, msisdn));

            backButton.setOnClickListener(v -> {
                AnalyticsHelper.logEvent(TAG, "button_pressed", "back");
                finish();
            });

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.activity_pin_verifyingPin_p1, msisdn));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The Handler is created on the thread running onCreate. The timer thread posts to it,
            // so the dialog and the view are changed on that thread, not on the timer thread.
            handler = new Handler();
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(() -> {
                        dismissProgress(PinActivity.this);
                        rootLayout.setVisibility(View.VISIBLE);
                    });
                    // Cancelling the timer after its single run ends the Timer's background
                    // thread.
                    timer.cancel();
                }
            }, 100);

            nextButton.setOnClickListener(v -> onNextClick(v));

            // When all digits are typed, the field submits itself by clicking the next button.
            otpView.setOtpCompletionListener(s -> nextButton.callOnClick());

            UtilsActivity.Sms.SmsListener smsListener = new UtilsActivity.Sms.SmsListener() {

                @Override
                public void onSmsStarted() {
                }

                @Override
                public void onSmsReceived(String smsText) {
                    PinActivity.dismissProgress(PinActivity.this);
                    // A space is required before the four digits. find takes the first match, and
                    // trim removes that space: "Your code 4821." gives "4821".
                    Pattern pattern = Pattern.compile(" [0-9]{4}");
                    Matcher matcher = pattern.matcher(smsText);
                    if (matcher.find()) {
                        final String pin = matcher.group().trim();
                        AnalyticsHelper.logEvent(TAG, "check_pin", "found");
                        // The listener is removed before the text is set, so an SMS code is filled
                        // in but not submitted automatically.
                        otpView.setOtpCompletionListener(null);
                        otpView.setText(pin);
                    }
                }

                @Override
                public void onSmsTimeout() {
                    rootLayout.setVisibility(View.VISIBLE);
                    PinActivity.dismissProgress(PinActivity.this);
                }
            };
            registerSmsReceiver(smsListener);

            // If the formatted message does not already contain the number, the number is appended
            // after a space, so it is shown either way.
            if (!enterPinText.getText().toString().contains(msisdn)) {
                enterPinText.append(String.format(" %s", msisdn));
            }
        }
    }

    public void onNextClick(View v) {
        String enteredPhoneNumber = otpView.getText().toString();

        // Exactly four digits are accepted. Anything else shows the invalid-code toast and sends
        // no request.
        if (enteredPhoneNumber.matches("[0-9]{4}")) {
            AnalyticsHelper.logEvent(TAG, "check_pin", "entered_manually");
            // IS_V2 is checked before RESET_PASSWORD, so when both flags are set, PinVerifyRequest
            // is used. With neither flag set, VerifyPhoneRequest is used with the registration
            // key.
            if (getIntent() != null && getIntent().getBooleanExtra("pl.fenlalia.gjd.IntentExtras.IS_V2", false)) {
                PinVerifyRequest pinVerifyRequest = new PinVerifyRequest(enteredPhoneNumber, registrationKey);
                executeRequestWithOptions(pinVerifyRequest, new PinVerificationHandler(PinActivity.this), true);
            } else if (getIntent() != null && getIntent().getBooleanExtra("pl.fenlalia.gjd.IntentExtras.RESET_PASSWORD", false)) {
                OtpVerifyRequest otpVerifyRequest = new OtpVerifyRequest(msisdn, enteredPhoneNumber);
                executeRequestWithOptions(otpVerifyRequest, new PinResetHandler(PinActivity.this, enteredPhoneNumber), true);
            } else {
                VerifyPhoneRequest verifyPhoneRequest = new VerifyPhoneRequest(enteredPhoneNumber, registrationKey);
                executeRequestWithOptions(verifyPhoneRequest, new PinCheckHandler(PinActivity.this, enteredPhoneNumber), true);
            }
            hideSoftInput(otpView);
        } else {
            AnalyticsHelper.logEvent(TAG, "invalid_value", "back");
            PackageViewUtilsKt.showToastFromResource(this, R.string.activity_pin_pinInvalid, Toast.LENGTH_SHORT, isStarted);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 38, only result -41 is passed back to the caller, and that result also
        // closes this screen. Other results for 38 are ignored.
        if (requestCode == 38) {
            if (resultCode == -41) {
                setResult(resultCode, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void showWrongPin(PinActivity activity) {
        AnalyticsHelper.logEvent(TAG, "error", "wrong_pin");
        PackageViewUtilsKt.showToastFromResource(activity, R.string.activity_pin_pinInvalid, Toast.LENGTH_SHORT, activity.isStarted);
    }

    /**
     * Shows the expired-code toast, returns -39 to the caller and closes the screen.
     */
    public static void showPinExpired(PinActivity activity) {
        AnalyticsHelper.logEvent(TAG, "error", "pin_expired");
        PackageViewUtilsKt.showToastFromResource(activity, R.string.activity_pin_pinExpired, Toast.LENGTH_SHORT, activity.isStarted);
        activity.setResult(-39);
        activity.finish();
    }
}
