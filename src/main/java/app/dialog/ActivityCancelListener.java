package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Attached when a dialog closes its screen: cancelling the dialog (back, outside tap) finishes the
 * activity.
 */
public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public ActivityCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
