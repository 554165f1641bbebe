/*
 * Handles a PIN verification that also returns subscription data. On OK, the whole response goes
 * back to the caller as an extra with result code -10011 and the PIN screen closes; an inactive or
 * wrong PIN shows the matching message on the same screen.
 */
package app.ui.handlers;

import android.content.Intent;

import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.PinActivity;
import pl.fenlalia.gjd.communication.frames.response.PinVerificationWithSubscriptionDataResponse;

public class PinVerificationHandler extends ResultCallbackAdapter {

    public final PinActivity activity;

    public PinVerificationHandler(PinActivity pinActivity) {
        this.activity = pinActivity;
    }


    @Override
    public void onResult(BaseBean data) {
        PinVerificationWithSubscriptionDataResponse response = (PinVerificationWithSubscriptionDataResponse) data;
        // Results other than the three named ones, including a null result, leave the screen
        // unchanged, because equals is called on the constants.
        if (PinVerificationWithSubscriptionDataResponse.PinVerificationResult.OK.equals(response.pinVerificationResult)) {
            Intent intent = new Intent();
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.PIN_VERIFICATION_RESULT", response);
            this.activity.setResult(-10011, intent);
            this.activity.finish();
        } else if (PinVerificationWithSubscriptionDataResponse.PinVerificationResult.FAIL_PIN_NOT_ACTIVE.equals(response.pinVerificationResult)) {
            PinActivity.showPinExpired(this.activity);
        } else if (PinVerificationWithSubscriptionDataResponse.PinVerificationResult.FAIL_WRONG_PIN.equals(response.pinVerificationResult)) {
            PinActivity.showWrongPin(this.activity);
        }
    }
}
