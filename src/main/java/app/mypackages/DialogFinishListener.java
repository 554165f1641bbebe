/*
 * Dialog button handler that sets the result of the activity hosting the response listener's
 * fragment to -1, which is Activity.RESULT_OK, and finishes it; the activity is fetched and
 * null-checked before each step, so a detached fragment does nothing.
 */
package app.mypackages;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogFinishListener implements DialogInterface.OnClickListener {
    public final PackagesResponseListener listener;

    public DialogFinishListener(PackagesResponseListener packagesResponseListener) {
        this.listener = packagesResponseListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.listener.fragment.getActivity();
        if (activity != null) {
            activity.setResult(-1);
        }
        Activity activity2 = this.listener.fragment.getActivity();
        if (activity2 != null) {
            activity2.finish();
        }
    }
}
