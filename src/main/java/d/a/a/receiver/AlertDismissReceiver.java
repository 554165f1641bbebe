/*
 * On its broadcast, clears the application's passwordChangeRequired flag and sets result code
 * -10000 first, so the code is in place when the base handling finishes the activity on an empty
 * message or shows its dialog otherwise.
 */
package d.a.a.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;

import d.a.a.receiver.base.AlertMessageReceiver;

import pl.fenlalia.gjd.GJDApplication;

public class AlertDismissReceiver extends AlertMessageReceiver {

    public AlertDismissReceiver(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public boolean shouldFinish() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GJDApplication.instance2.passwordChangeRequired = false;
        activity.setResult(-10000);
        super.onReceive(context, intent);
    }
}
