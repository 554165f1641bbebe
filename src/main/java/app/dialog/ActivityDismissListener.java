package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Attached when a dialog closes its screen: dismissing the dialog finishes the activity.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public ActivityDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
