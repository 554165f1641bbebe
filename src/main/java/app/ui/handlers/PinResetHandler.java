/*
 * Completes the PIN step of a password reset. A reply value of 1 opens the password screen in
 * reset mode with the MSISDN and PIN, using request code 38; any other value reports a wrong PIN.
 */
package app.ui.handlers;

import android.content.Intent;

import app.model2.BaseBean;
import app.model2.IntValue;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.PinActivity;
import pl.fenlalia.gjd.activity.SetPasswordActivity;

public class PinResetHandler extends ResultCallbackAdapter {

    public final PinActivity activity;
    public final String pin;

    public PinResetHandler(PinActivity pinActivity, String str) {
        this.activity = pinActivity;
        this.pin = str;
    }

    @Override
    public void onResult(BaseBean data) {
        if (((IntValue) data).value == 1) {
            Intent intent = new Intent(this.activity, SetPasswordActivity.class);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.RESET_PASSWORD", true);
            intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", this.activity.msisdn);
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.PIN", this.pin);
            this.activity.startActivityForResult(intent, 38);
            // The early return keeps the wrong-PIN message from also appearing after a match.
            return;
        }
        PinActivity.showWrongPin(this.activity);

    }

}
