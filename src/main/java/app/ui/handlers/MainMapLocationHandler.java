/*
 * Applies a location-request reply to the main map screen, provided an item is selected, and tags
 * the request with that item's id before passing it on.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.network.ResultCallbackAdapter;

import common.internal.NotificationHelper;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;

public class MainMapLocationHandler extends ResultCallbackAdapter {

    public final MainMapActivity activity;

    public MainMapLocationHandler(MainMapActivity mainMapActivity) {
        this.activity = mainMapActivity;
    }

    @Override
    public void onResult(final BaseBean data) {
        final LocationRequest locationRequest = (LocationRequest) data;
        if (this.activity.selectedItem != null && locationRequest != null) {
            NotificationHelper.showLocatingNotification(this.activity, locationRequest);
            // sent is true only when the status equals LOCATED_WAITING_ASYNC. located is forced
            // true, and requestNumber ties the reply to the selected item.
            locationRequest.sent = LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals(locationRequest.status);
            locationRequest.located = true;
            locationRequest.requestNumber = this.activity.selectedItem.getId();
            MainMapActivity.handleLocationUpdate(this.activity, locationRequest);
        }
    }

    /**
     * Returns false for every error code without touching the activity.
     */
    @Override
    public boolean onErrorCode(int errorCode, String[] params) {
        return false;
    }
}
