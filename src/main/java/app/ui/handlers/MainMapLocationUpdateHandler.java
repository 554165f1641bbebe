/*
 * Passes a location-request update to the main map screen after showing the locating notification.
 * Unlike the selected-item handler, it needs no selected item and leaves located and requestNumber
 * as received.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.network.ResultCallbackAdapter;

import common.internal.NotificationHelper;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;

public class MainMapLocationUpdateHandler extends ResultCallbackAdapter {

    public final MainMapActivity activity;

    public MainMapLocationUpdateHandler(MainMapActivity mainMapActivity) {
        this.activity = mainMapActivity;
    }

    @Override
    public void onResult(final BaseBean data) {
        final LocationRequest locationRequest = (LocationRequest) data;
        if (locationRequest != null) {
            NotificationHelper.showLocatingNotification(this.activity, locationRequest);
            // A null status also yields false here, since equals is called on the enum constant.
            locationRequest.sent = LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(locationRequest.status);
            MainMapActivity.handleLocationUpdate(this.activity, locationRequest);
        }
    }

}
