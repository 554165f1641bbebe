/*
 * Password login screen for a phone number passed in the intent. Submitting sends a LoginRequest;
 * on success the response goes back to the caller under result code -10005 and the screen closes,
 * while a code-1 error marks the password field and offers a reset. PLAY operator users can also
 * be sent to LoginWithPlayActivity, whose -10005 result is forwarded the same way. The reset path
 * confirms the number in a dialog and requests a one-time password handled by LoginPinHandler.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.net.request.LoginRequest;
import app.model2.BaseBean;
import app.model2.ParcelableContainer;
import app.analytics.AnalyticsHelper;
import app.analytics.ErrorClearingTextWatcher;
import app.analytics.InstallationId;
import app.network.ResultCallbackAdapter;
import app.ui.handlers.LoginPinHandler;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.communication.frames.request.OneTimePasswordRequest;
import pl.fenlalia.gjd_zwd.R;

public class LoginActivity extends ServerCommunicationActivity {

    public TextInputLayout passwordInputLayout;
    public EditText passwordField;
    public Button loginButton;

    public String msisdn;
    public String name;

    @Override
    public Object[] formatArgs(String key) {
        if (key.equals("activity_login_hi_text_view")) {
            return new Object[]{name};
        }
        return Collections.emptyList().toArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -10005 is the login-success code set by loginWithPassword and by LoginWithPlayActivity;
        // it is passed up with its data whatever the request code.
        if (resultCode == -10005) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 38) {
            // Result -41 for request 38 delivers a password. It is filled in and submitted through
            // the button's click handler, so analytics, button disabling and keyboard hiding run
            // as for a manual login. The data is read here without a null check.
            if (resultCode == -41) {
                String password = data.getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD");
                if (!TextUtils.isEmpty(password)) {
                    passwordField.setText(password);
                    loginButton.callOnClick();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so the base class runs with them already in
        // place.
        cancelableOnInternalError = false;
        cancelableOnError = false;
        requireSession = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // The extra defaults to true, so the installation id is cleared unless the caller
        // explicitly passes false.
        if (getIntent().getBooleanExtra("pl.fenlalia.gjd.IntentExtras.erase_installation_id", true)) {
            InstallationId.setInstallationId(null);
        }

        msisdn = getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN");
        name = getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.NAME");
        OperatorEnum operator = (OperatorEnum) getIntent().getSerializableExtra("pl.fenlalia.gjd.IntentExtras.OPERATOR");

        loginButton = findViewById(R.id.activity_login_button);
        passwordField = findViewById(R.id.activity_login_password);
        passwordInputLayout = findViewById(R.id.activity_login_password_input_layout);
        CheckBox rememberMe = findViewById(R.id.activity_login_remember_me_check_box);
        View loginWithPlayLayout = findViewById(R.id.activity_login_with_play_layout);
        View loginWithPlayButton = findViewById(R.id.activity_login_with_play_button);
        View resetPasswordTextView = findViewById(R.id.activity_login_reset_password_text_view);

        TextView userNameTextView = findViewById(R.id.activity_login_hi_text_view);
        userNameTextView.setText(getString(R.string.activity_login_hi_p1, name));

        passwordField.addTextChangedListener(new ErrorClearingTextWatcher(passwordInputLayout));

        // Falls back to LOG_IN_WITH_MSISDN and finally to an empty string, so msisdn is never null
        // when requests are built.
        if (msisdn == null) {
            msisdn = getIntent().getStringExtra("LOG_IN_WITH_MSISDN");
            if (msisdn == null) {
                msisdn = "";
            }
        }

        loginButton.setOnClickListener(view -> {
            AnalyticsHelper.logEvent("LoginActivity", "button_press", "login");
            // The button stays unclickable until onFailure or onErrorCode re-enables it; on
            // success the activity finishes instead.
            loginButton.setClickable(false);
            PackageViewUtilsKt.hideKeyboard(passwordField);
            loginWithPassword(passwordField.getText().toString());
        });

        // A password passed in the intent logs in at once, without disabling the button.
        if (getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD") != null) {
            loginWithPassword(getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD"));
        }

        resetPasswordTextView.setOnClickListener(v -> {
            AnalyticsHelper.logEvent("LoginActivity", "button_press", "reset_password");
            showResetPasswordDialog();
        });

        // Remember-me is always checked and never shown.
        rememberMe.setChecked(true);
        rememberMe.setVisibility(View.GONE);

        // The Play login option appears only for the PLAY operator and only when the screen config
        // parameter, which defaults to true, allows it.
        if (OperatorEnum.PLAY.equals(operator)
                && getScreenConfig().getBooleanParam("show_operator_authentication_button", true)) {
            final Intent intentLoginWithPlay = new Intent(LoginActivity.this, LoginWithPlayActivity.class);
            intentLoginWithPlay.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", msisdn);
            loginWithPlayLayout.setVisibility(View.VISIBLE);
            loginWithPlayButton.setOnClickListener(v -> {
                AnalyticsHelper.logEvent("LoginActivity", "button_press", "login_with_play");
                // A manual tap launches with AUTO false; the automatic launch below uses true.
                intentLoginWithPlay.putExtra("pl.fenlalia.gjd.IntentExtras.AUTO", false);
                startActivityForResult(intentLoginWithPlay, 10004);
            });
            // Auto-launches only on a fresh start, so a recreated activity does not open the Play
            // login again.
            if (savedInstanceState == null) {
                intentLoginWithPlay.putExtra("pl.fenlalia.gjd.IntentExtras.AUTO", true);
                startActivityForResult(intentLoginWithPlay, 10004);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed. Back first sets RESULT_CANCELED and then falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_login_info:
                // Shows the remote-config info message converted from HTML, or the local text when
                // that message is empty; the positive button leads to password reset.
                CharSequence message = PackageViewUtilsKt.htmlToSpanned(FirebaseRemoteConfig.getInstance().getString("login_info_questionMark_message"));
                PackageViewUtilsKt.showDialog(LoginActivity.this, null,
                        TextUtils.isEmpty(message) ? getString(R.string.activity_login_info_text) : message,
                        getString(R.string.activity_changePassword_newPassword),
                        getString(R.string.cancel),
                        (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                showResetPasswordDialog();
                            }
                        });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends msisdn and password. On success the response container is returned as a Parcelable
     * extra with code -10005, and the screen closes.
     */
    public final void loginWithPassword(final String password) {
        AnalyticsHelper.logEvent("LoginActivity", "insert_password", null);

        executeRequestWithOptions(new LoginRequest(msisdn, password), new ResultCallbackAdapter() {
            @Override
            public void onSuccess(BaseBean bean) {
                ParcelableContainer loginResponse = (ParcelableContainer) bean;

                LoginActivity.this.setResult(-10005, new Intent()
                        .putExtra("pl.fenlalia.gjd.IntentExtras.LOGIN_RESPONSE", (Parcelable) loginResponse));
                LoginActivity.this.finish();
            }

            @Override
            public boolean onFailure() {
                loginButton.setClickable(true);

                // Returns false, as for error codes other than 1, so the failure is not reported
                // as handled here.
                return false;
            }

            @Override
            public boolean onErrorCode(int code, String[] params) {
                loginButton.setClickable(true);

                // Code 1 marks the password field invalid and shows params[0] converted from HTML
                // to plain text, or a default unauthorized text when it is empty. The negative
                // lost-password button opens the reset dialog.
                if (code == 1) {
                    String message = params[0];
                    passwordInputLayout.setError(LoginActivity.this.getText(R.string.global_fieldValidation_passwordInvalid));

                    PackageViewUtilsKt.showDialog(LoginActivity.this, null,
                            !TextUtils.isEmpty(message) ? PackageViewUtilsKt.htmlToSpanned(message).toString() : GJDApplication.instance.getString(R.string.activity_login_unauthorized),
                            LoginActivity.this.getString(R.string.ok),
                            LoginActivity.this.getString(R.string.activity_login_lostPassword),
                            (dialog, which) -> {
                                dialog.dismiss();

                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    LoginActivity.openResetPassword(LoginActivity.this);
                                }
                            });
                    return true;
                }

                return false;
            }
        }, true);
    }

    public static void openResetPassword(LoginActivity context) {
        context.showResetPasswordDialog();
    }

    public final void showResetPasswordDialog() {
        // Remote-config texts are used, with local fallbacks. The message is passed through
        // String.format with msisdn, so its format placeholder receives the number.
        final String message = getRemoteOrDefault("login_resetPassword_msisdnVeryficationPopup_smsPinCode_message", getString(R.string.dialog_numberConfirmation_text_p1));
        final String positiveMessage = getRemoteOrDefault("login_resetPassword_msisdnVeryficationPopup_smsPinCode_positiveMessage_message", getString(R.string.yes));
        final String negativeMessage = getRemoteOrDefault("login_resetPassword_msisdnVeryficationPopup_smsPinCode_negativeMessage_message", getString(R.string.edit));

        PackageViewUtilsKt.showDialog(
                LoginActivity.this,
                null,
                String.format(message, msisdn),
                positiveMessage,
                negativeMessage,
                (dialog, which) -> {
                    // The positive button requests a reset one-time password for msisdn; any other
                    // button, including the edit choice, finishes the login screen.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        executeRequest(new OneTimePasswordRequest(msisdn, OneTimePasswordRequest.OneTimePasswordType.RESET_PASSWORD),
                                new LoginPinHandler(LoginActivity.this));
                    } else {
                        finish();
                    }
                });
    }
}
