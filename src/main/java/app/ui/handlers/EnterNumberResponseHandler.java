/*
 * Handles the server's check of an entered phone number and picks the next screen. When the
 * reply's flag is set, the number counts as existing and the login screen is started. Otherwise a
 * confirmation dialog is shown, and its positive answer starts either the operator-specific login
 * or the registration form. Each branch copies the incoming extras into the new intent and logs
 * analytics events.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.analytics.AnalyticsHelper;
import app.model2.BaseBean;
import app.model2.OperatorFlow;
import app.network.ResultCallbackAdapter;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.activity.EnterNumberActivity;
import pl.fenlalia.gjd.activity.LoginActivity;
import pl.fenlalia.gjd.activity.LoginWithPlayActivity;
import pl.fenlalia.gjd.activity.RegisterFormActivity;
import pl.fenlalia.gjd_zwd.R;

public class EnterNumberResponseHandler extends ResultCallbackAdapter {
    private final EnterNumberActivity activity;
    private final String msisdn;

    public EnterNumberResponseHandler(EnterNumberActivity activity, String msisdn) {
        this.activity = activity;
        this.msisdn = msisdn;
    }

    /**
     * Called from the dialog listener in onResponse with that reply and number. Any button other
     * than BUTTON_POSITIVE, such as the negative edit button, only logs the cancel events.
     */
    public void onNumberConfirmChoice(OperatorFlow resp, String msisdn, DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "click_number_check_ok", null
            );
            Intent intent;
            // Calling equals on the constant means a null operator leads to the registration form
            // instead of throwing.
            if (OperatorEnum.PLAY.equals(resp.operator))
                intent = new Intent(activity, LoginWithPlayActivity.class);
            else
                intent = new Intent(activity, RegisterFormActivity.class);

            // The incoming extras are copied first, so the number, operator and agreements put
            // afterwards replace any values carried over under the same keys.
            intent.putExtras(activity.getIntent());
            intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", msisdn);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.OPERATOR", resp.operator);
            intent.putParcelableArrayListExtra("pl.fenlalia.gjd.IntentExtras.AGREEMENTS", resp.items);
            activity.startActivityForResult(intent, 10002);
        } else {
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "number_checked", "confirmation_dialog_canceled"
            );
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "click_number_check_cancel", null
            );
        }
    }

    @Override
    public void onResponse(BaseBean baseBean) {
        final OperatorFlow resp = (OperatorFlow) baseBean;
        if (resp.flag) {
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "number_checked", "exists"
            );
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "service_number_check_sing_in", null
            );
            Intent intent = new Intent(activity, LoginActivity.class);

            // As in the confirm path, the incoming extras are copied before the specific ones, so
            // the specific ones win when keys clash.
            intent.putExtras(activity.getIntent());
            intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", msisdn);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.OPERATOR", resp.operator);
            intent.putExtra("pl.fenlalia.commons.IntentExtras.PASSWORD", activity.getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.PASSWORD"));
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.NAME", resp.label);

            activity.startActivityForResult(intent, 10006);
        } else {
            AnalyticsHelper.logEvent(
                    "EnterNumberActivity",
                    "service_number_check_sing_up", null
            );
            // Each dialog text is looked up by key, with the local string resource passed as the
            // default.
            final String message = activity.getRemoteOrDefault("register_msisdnVeryficationPopup_smsPinCode_message", activity.getString(R.string.dialog_numberConfirmation_text_p1));
            String showSmsPinCodePositiveMessage = activity.getRemoteOrDefault("register_msisdnVeryficationPopup_smsPinCode_positiveMessage_message", activity.getString(R.string.yes));
            String showSmsPinCodeNegativeMessage = activity.getRemoteOrDefault("register_msisdnVeryficationPopup_smsPinCode_negativeMessage_message", activity.getString(R.string.edit));

            // The message text is used as a format string whose only argument is the number, so it
            // may hold at most one placeholder; String.format ignores the number if the text has
            // none.
            PackageViewUtilsKt.showDialog(activity, null, String.format(message, msisdn), showSmsPinCodePositiveMessage, showSmsPinCodeNegativeMessage, (dialog, which) -> onNumberConfirmChoice(resp, msisdn, dialog, which));
        }
    }
}
