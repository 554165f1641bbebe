/*
 * Click handler for one device row that passes its Device to the listener held by the
 * MyPackagesFragment devices adapter, through onDeviceSelected.
 */
package app.mypackages;

import android.view.View;

import pl.fenlalia.gjd.beans.packages.Device;

public final class DeviceClickListener implements View.OnClickListener {
    public final MyPackagesFragment.DevicesAdapter holder;
    public final Device device;

    public DeviceClickListener(MyPackagesFragment.DevicesAdapter adapter, Device device) {
        this.holder = adapter;
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.holder.listener.onDeviceSelected(this.device);
    }
}
