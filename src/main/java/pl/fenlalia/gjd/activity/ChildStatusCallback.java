/*
 * Handles a child status response: it copies the reported status and app-activation flag onto the
 * child the application holds for childId, then branches. For an activated child it shows the
 * location-agreement dialog. Otherwise it marks the map as not ready and sends a follow-up status
 * request, whose dialogs depend on how recently a request was recorded for that child.
 */
package pl.fenlalia.gjd.activity;

import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;
import app.ui.handlers.ChildNoAppCallback;
import app.util.MessageDialogConfig;
import appcore.lib.main.server.api.frames.request.BrAppStatusRequest;
import appcore.lib.main.server.api.frames.response.ChildStatusResponse;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;

public class ChildStatusCallback extends ResultCallbackAdapter {
    public final MainMapActivity activity;
    public final long childId;

    public ChildStatusCallback(MainMapActivity activity, long childId) {
        this.activity = activity;
        this.childId = childId;
    }

    @Override
    public void onSuccess(BaseBean bean) {
        final ChildStatusResponse getStatus = (ChildStatusResponse) bean;

        ((Child) GJDApplication.instance.getTrackerOrChild(childId)).setStatus(getStatus.status);
        ((Child) GJDApplication.instance.getTrackerOrChild(childId)).setAppActivated(getStatus.appActivated);

        // The activation check uses the child with childId that this status response belongs to.
        final Child child = (Child) GJDApplication.instance.getTrackerOrChild(childId);
        if (!child.isAppActivated()) {
            activity.isMapReady = false;

            final MessageDialogConfig withAppPrompt = activity.getDialogConfig("childNoPhoneActivateGsm");
            final Long lastRequest = GJDApplication.instance.timestamps.get(child.getId());
            // A request counts as recent only when a timestamp exists and is under 15000 ms old.
            // For example, a timestamp 10000 ms ago gives 10000 < 15000, so alreadyRequested is
            // true. A missing timestamp always counts as not requested.
            final boolean alreadyRequested = lastRequest != null
                    && lastRequest + 15000L > System.currentTimeMillis();

            // The recent case picks the getingBrAppStatus dialog and passes false as the fourth
            // handler argument; otherwise it picks getBrAppStatus and passes true.
            activity.executeRequestWithOptions(
                    new BrAppStatusRequest(child.getId()),
                    new ChildNoAppCallback(
                            activity,
                            alreadyRequested
                                    ? activity.getDialogConfig("getingBrAppStatus")
                                    : activity.getDialogConfig("getBrAppStatus"),
                            child,
                            !alreadyRequested,
                            withAppPrompt),
                    true);
        } else {
            // Activated children go straight to the location-agreement dialog.
            MainMapActivity.showLocationAgreementDialog(activity, childId);
        }
    }
}
