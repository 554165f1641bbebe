/*
 * On its broadcast, clears the application's sessionExpired flag and sets result code -28 ahead of
 * the base handling, which finishes the activity on an empty message or else shows it.
 */
package d.a.a.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;

import d.a.a.receiver.base.AlertMessageReceiver;

import pl.fenlalia.gjd.GJDApplication;

public class ClearAlertReceiver extends AlertMessageReceiver {

    public ClearAlertReceiver(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public boolean shouldFinish() {
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GJDApplication.instance2.sessionExpired = false;
        activity.setResult(-28);
        super.onReceive(context, intent);
    }
}
