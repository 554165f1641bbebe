/*
 * Finishes the activity with result code -10008 and clears the application's logoutPending flag,
 * but only while the activity is at least RESUMED; a broadcast arriving in any earlier state
 * changes nothing.
 */
package d.a.a.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import d.a.a.receiver.base.ActivityReceiver;

import pl.fenlalia.gjd.GJDApplication;

public class FinishOnResumeReceiver extends ActivityReceiver {

    public FinishOnResumeReceiver(ComponentActivity activity) {
        super(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            GJDApplication.instance2.logoutPending = false;
            activity.setResult(-10008);
            activity.finish();
        }
    }
}
