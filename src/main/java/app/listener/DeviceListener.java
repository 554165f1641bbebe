package app.listener;

import pl.fenlalia.gjd.beans.packages.Device;

/**
 * Callback called on selecting devices.
 */
public interface DeviceListener {

    /**
     * Called once a device is chosen, with that device as the argument.
     */
    void onDeviceSelected(Device device);
}
