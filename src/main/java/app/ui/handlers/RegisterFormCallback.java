/*
 * Routes the server's verdict on the registration form. A valid form moves on to
 * AgreementsActivity when the current intent carries a non-empty agreements list, otherwise
 * straight to RegisterOrderActivity; both get every extra of the current intent plus the
 * validation response and the typed password. PLAY_INTERNAL_ERROR shows a toast and finishes the
 * activity. Any other status shows the response's playCode as a toast and, when simTypeSaved is
 * false, marks the password field.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import app.analytics.AnalyticsHelper;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import java.util.List;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.AgreementsActivity;
import pl.fenlalia.gjd.activity.RegisterOrderActivity;
import pl.fenlalia.gjd.activity.RegisterWithPlayFormActivity;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;
import pl.fenlalia.gjd_zwd.R;

/**
 * Handles server responses to a registration form validation request.
 */
public class RegisterFormCallback extends ResultCallbackAdapter {

    /**
     * Provides the intent extras, the password field, the password layout and the isStarted flag
     * that decides how toasts appear.
     */
    public final RegisterWithPlayFormActivity activity;

    public RegisterFormCallback(RegisterWithPlayFormActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        // The validation request must answer with a RegistrationFormValidationResponse, or this
        // cast throws ClassCastException.
        RegistrationFormValidationResponse response = (RegistrationFormValidationResponse) baseBean;

        if (RegistrationFormValidationResponse.RegistrationFormValidationStatus.FORM_VALID.equals(response.status)) {
            AnalyticsHelper.logEvent(
                            "RegisterWithPlayStep1",
                            "form_valid",
                            ""
            );
            // jeżeli mamy listę do zaakceptowania to wyświetlamy np. regulamin, jeżeli nie
            // przechodzimy na koniec
            List terms = activity
                            .getIntent()
                            .getParcelableArrayListExtra(
                                            "pl.fenlalia.gjd.IntentExtras.AGREEMENTS"
                            );
            // A missing extra (null) and an empty list are treated alike and both skip the
            // agreements screen.
            if (terms != null && !terms.isEmpty()) {
                // manualnie przerzucamy dane z tego intenta na następny
                Intent agreementIntent = new Intent(activity, AgreementsActivity.class);
                // All extras are copied first, so the keys put afterwards replace any same-named
                // values from the current intent.
                agreementIntent.putExtras(activity.getIntent());
                // Only this branch sets AGREEMENTS_ONLY.
                agreementIntent.putExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS_ONLY", true);
                //ladujemy agreements
                agreementIntent.putExtra(
                                "pl.fenlalia.gjd.IntentExtras.PLAY_REGISTER_FORM_VALIDATION_RESPONSE",
                                response
                );
                // The password is read from the field when the response arrives, so text typed
                // while the request ran is included.
                agreementIntent.putExtra(
                                "pl.fenlalia.commons.IntentExtras.PASSWORD",
                                activity.passwordEditText.getText().toString()
                );
                // Each follow-up screen is started with its own request code, 31 here and 10002
                // below.
                activity.startActivityForResult(agreementIntent, 31);
            } else {
                // manualnie przerzucamy dane z tego intenta na następny
                Intent registerOrderIntent = new Intent(activity, RegisterOrderActivity.class);
                registerOrderIntent.putExtras(activity.getIntent());
                registerOrderIntent.putExtra(
                                "pl.fenlalia.gjd.IntentExtras.PLAY_REGISTER_FORM_VALIDATION_RESPONSE",
                                response
                );
                registerOrderIntent.putExtra(
                                "pl.fenlalia.commons.IntentExtras.PASSWORD",
                                activity.passwordEditText.getText().toString()
                );
                activity.startActivityForResult(
                                registerOrderIntent,
                                10002
                );
            }
        } else {
            // The toast helper receives isStarted, and the activity is finished right after.
            if (RegistrationFormValidationResponse.RegistrationFormValidationStatus.PLAY_INTERNAL_ERROR.equals(response.status)) {
                AnalyticsHelper.logEvent(
                                "RegisterWithPlayStep1",
                                "form_validation_error",
                                "play_internal_error"
                );
                PackageViewUtilsKt.showToastFromResource(
                                activity,
                                R.string.activity_registerWithPlay_playInternalError,
                                Toast.LENGTH_SHORT,
                                activity.isStarted
                );
                activity.finish();
            } else {
                // For any other status the playCode text is the message; a started activity gets a
                // centred Toast directly, otherwise the helper shows it.
                String message = response.playCode;
                if (activity.isStarted) {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    PackageViewUtilsKt.showToast(activity, message, Toast.LENGTH_SHORT);
                }
                // simTypeSaved false is the only condition here that flags the password field,
                // with the error text "!".
                if (!response.simTypeSaved) {
                    AnalyticsHelper.logEvent(
                                    "RegisterWithPlayStep1",
                                    "form_validation_error",
                                    "password"
                    );
                    activity.passwordInputLayout.setError("!");
                }
            }
        }
    }
}
