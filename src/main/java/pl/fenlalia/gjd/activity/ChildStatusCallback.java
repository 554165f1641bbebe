package pl.fenlalia.gjd.activity;

import appcore.lib.common.prompt.PromptConfig;
import appcore.lib.main.handlers.BrAppStatusCallback;
import appcore.lib.main.network.SimpleRequestListener;
import appcore.lib.main.network.frames.response.BaseResponse;
import appcore.lib.main.server.api.frames.request.BrAppStatusRequest;
import appcore.lib.main.server.api.frames.response.ChildStatusResponse;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;

public class ChildStatusCallback extends SimpleRequestListener {
    public final MainMapActivity activity;
    public final long childId;

    public ChildStatusCallback(MainMapActivity activity, long childId) {
        this.activity = activity;
        this.childId = childId;
    }

    @Override
    public void onSuccess(BaseResponse bean) {
        final ChildStatusResponse getStatus = (ChildStatusResponse) bean;

        ((Child) GJDApplication.instance.getTrackerOrChild(childId)).setStatus(getStatus.status);
        ((Child) GJDApplication.instance.getTrackerOrChild(childId)).setAppActivated(getStatus.appActivated);

        // The activation check uses the currently selected item, which need not be the child with
        // childId.
        if (activity.selectedItem instanceof Child && !((Child) activity.selectedItem).isAppActivated()) {
            final Child child = (Child) activity.selectedItem;
            activity.isMapReady = false;

            final PromptConfig withAppPrompt = activity.getPrompt("childNoPhoneActivateGsm");
            final Long lastRequest = GJDApplication.instance.timestamps.get(child.getId());
            // A request within the last 15 s counts as pending, e.g. last 100000 ms and now 110000
            // ms gives 115000 > 110000. It then shows the "getingBrAppStatus" prompt and passes
            // false.
            final boolean alreadyRequested = lastRequest != null
                    && lastRequest + 15000L > System.currentTimeMillis();

            activity.executeRequestWithOptions(
                    new BrAppStatusRequest(child.getId()),
                    new BrAppStatusCallback(
                            activity,
                            alreadyRequested
                                    ? activity.getPrompt("getingBrAppStatus")
                                    : activity.getPrompt("getBrAppStatus"),
                            child,
                            !alreadyRequested,
                            withAppPrompt),
                    true);
        } else {
            // Activated children and non-child selections go straight to the location-agreement
            // dialog.
            MainMapActivity.showLocationAgreementDialog(activity, childId);
        }
    }
}
