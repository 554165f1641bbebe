/*
 * Interprets the server's count reply for a PIN check: 2 means the PIN has expired, 0 means it is
 * wrong, and 1 accepts it. On acceptance it logs success, shows a short toast and opens the
 * agreements screen. That screen gets every extra of the PIN screen's own intent plus the entered
 * PIN.
 */
package app.ui.handlers;

import android.content.Intent;
import android.widget.Toast;

import app.analytics.AnalyticsHelper;
import app.model2.BaseBean;
import app.model2.Count;
import app.network.ResultCallbackAdapter;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.AgreementsActivity;
import pl.fenlalia.gjd.activity.PinActivity;
import pl.fenlalia.gjd_zwd.R;

public class PinCheckHandler extends ResultCallbackAdapter {

    public final PinActivity activity;
    public final String pin;

    public PinCheckHandler(PinActivity pinActivity, String str) {
        this.activity = pinActivity;
        this.pin = str;
    }

    @Override
    public void onResult(BaseBean collectionBean) {
        // Any value other than 0, 1 or 2 falls through all branches and changes nothing.
        int i = ((Count) collectionBean).count;
        if (i == 2) {
            PinActivity.showPinExpired(this.activity);
        } else if (i == 0) {
            PinActivity.showWrongPin(this.activity);
        } else if (i == 1) {
            AnalyticsHelper.logEvent("PinActivity", "check_pin", "success");
            PinActivity pinActivity = this.activity;

            PackageViewUtilsKt.showToast(pinActivity, pinActivity.getString(R.string.activity_pin_pinVerified), Toast.LENGTH_SHORT);
            Intent intent = new Intent(this.activity, AgreementsActivity.class);
            intent.putExtras(this.activity.getIntent());
            intent.putExtra("pl.fenlalia.gjd.IntentExtras.PIN", this.pin);
            this.activity.startActivityForResult(intent, 1);
        }
    }

}
