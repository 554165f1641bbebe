/*
 * Handles the OK button of the code-burned dialog. It closes the dialog, sets the device's tracker
 * status to 1 and asks the host DeleteListener to delete the fragment's device.
 */
package app.ralnevio.fragment;

import android.content.DialogInterface;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;

public final class OtcDismissClickListener implements DialogInterface.OnClickListener {
    public final SmartWatchOtcFragment fragment;

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        GpsTracker gpsTracker = GJDApplication.instance.getGpsTracker(this.fragment.mDeviceId);
        gpsTracker.setTrackerStatus(1);
        this.fragment.mSmartWatchOtcCallbacks.onDeleteRequested(this.fragment.mDeviceId);
    }

    public OtcDismissClickListener(SmartWatchOtcFragment fragment) {
        this.fragment = fragment;
    }
}
