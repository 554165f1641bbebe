/*
 * After a GPS configuration request is answered, resets the selected device's configuration
 * progress and redraws that device.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.GpsTracker;

public class MainMapGpsConfigHandler extends ResultCallbackAdapter {
    private final MainMapActivity activity;

    public MainMapGpsConfigHandler(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
        // With no selected item nothing changes. Otherwise the item is treated as a GpsTracker,
        // set to 0 percent with PROCESSING status, and passed to showDevice so the map shows the
        // new state.
        if (activity.selectedItem != null) {
            ((GpsTracker) activity.selectedItem).setConfigurationPercentage(0);
            ((GpsTracker) activity.selectedItem).setConfigurationStatus(GpsTracker.ConfigurationStatus.PROCESSING);
            activity.showDevice(activity.selectedItem);
        }
    }
}
