/*
 * Handles the server's reply to the IMEI existence check and chooses the next setup screen. It
 * reads the IMEI back from the AddDeviceActivity it holds, and it starts the next screen from that
 * activity so the result returns there.
 */
package pl.fenlalia.gjd.activity;

import android.content.Intent;
import android.widget.Toast;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.data.event.SettingsResponse;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class DeviceTypeCallback extends ResultCallbackAdapter {

    private final AddDeviceActivity activity;

    public DeviceTypeCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean object) {
        SettingsResponse responseFrame = (SettingsResponse) object;

        // A successful check means the device is already registered, so only a toast is shown and
        // no setup screen opens.
        if (responseFrame.success) {
            Toast.makeText(activity,
                    R.string.activity_addDevice_deviceAlreadyAdded, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("pl.fenlalia.gjd.IMEI", activity.mIMEI);
            // The whole response is passed on so the next screen can read the device code, flags
            // and setup info without another request.
            intent.putExtra("pl.fenlalia.gjd.DEVICE_TYPE_RESPONSE", responseFrame);

            // The device model code picks a config. Personal trackers go to AddTrackerActivity,
            // and every other type goes to the smart-watch wizard.
            if (DeviceType.PERSONAL_TRACKER.equals(GJDApplication.instance.getDeviceConfig(responseFrame.code).deviceType)) {
                intent.setClass(activity, AddTrackerActivity.class);
            } else {
                intent.setClass(activity, RalneVioActivity.class);
            }

            // Request code 1 falls into AddDeviceActivity's default branch, so a -29 result from
            // the wizard closes the add-device screen too.
            activity.startActivityForResult(intent, 1);
        }
    }
}
