package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.widget.Toast;

import core.base.tracking.net.RequestCallback;
import core.base.tracking.net.frames.response.ResponseFrame;
import core.base.tracking.server.communication.frames.response.DeviceTypeResponse;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/**
 * Handles the device-type reply for AddDeviceActivity and opens the matching setup screen.
 */
public class DeviceTypeCallback extends RequestCallback {

    private final AddDeviceActivity activity;

    public DeviceTypeCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ResponseFrame object) {
        DeviceTypeResponse responseFrame = (DeviceTypeResponse) object;

        // A device that is already added stops the flow here with a toast only.
        if (responseFrame.alreadyAdded) {
            Toast.makeText(activity,
                    R.string.activity_addDevice_deviceAlreadyAdded, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("pl.fenlalia.gjd.IMEI", activity.mIMEI);
            intent.putExtra("pl.fenlalia.gjd.DEVICE_TYPE_RESPONSE", responseFrame);

            // Only PERSONAL_TRACKER models go to AddTrackerActivity; every other type goes to the
            // smart-watch flow.
            if (DeviceType.PERSONAL_TRACKER.equals(GJDApplication.instance.getDeviceConfig(responseFrame.deviceModel).deviceType)) {
                intent.setClass(activity, AddTrackerActivity.class);
            } else {
                intent.setClass(activity, RalneVioActivity.class);
            }

            // Started from the activity, so its result reaches AddDeviceActivity.onActivityResult,
            // where -29 is passed further up.
            activity.startActivityForResult(intent, 1);
        }
    }
}
