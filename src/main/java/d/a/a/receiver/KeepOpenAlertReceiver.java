/*
 * Shows a broadcast's message in a dialog when it is non-empty and never finishes the activity.
 */
package d.a.a.receiver;

import androidx.activity.ComponentActivity;

import d.a.a.receiver.base.AlertMessageReceiver;

public class KeepOpenAlertReceiver extends AlertMessageReceiver {

    public KeepOpenAlertReceiver(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public boolean shouldFinish() {
        return false;
    }

}
