/*
 * Base for broadcast receivers that act on one activity passed at construction and kept in a
 * public field.
 */
package d.a.a.receiver.base;

import android.content.BroadcastReceiver;

import androidx.activity.ComponentActivity;

public abstract class ActivityReceiver extends BroadcastReceiver {

    public ComponentActivity activity;

    public ActivityReceiver(ComponentActivity activity) {
        this.activity = activity;
    }
}
