/*
 * Once the call this handler is attached to succeeds, it opens the PIN screen in password-reset
 * mode with the activity's MSISDN, using request code 38.
 */
package app.ui.handlers;

import android.content.Intent;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.LoginActivity;
import pl.fenlalia.gjd.activity.PinActivity;

public class LoginPinHandler extends ResultCallbackAdapter {

    public final LoginActivity activity;

    public LoginPinHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onResult(BaseBean data) {
        // The reply's contents are not read; reaching onResult is enough to move on to the PIN
        // screen.
        EmptyBean emptyBean = (EmptyBean) data;
        Intent intent = new Intent(this.activity, PinActivity.class);
        intent.putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", this.activity.msisdn);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.REGISTRATION_KEY", "empty_key");
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.RESET_PASSWORD", true);
        this.activity.startActivityForResult(intent, 38);
    }
}
