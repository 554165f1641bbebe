/*
 * Handles each later poll result for PollingService, as InitialPollCallback does. It calls
 * onResponse and then schedulePoll to keep the loop going, or calls notifyRetry to stop on a
 * failure or an error code.
 */
package app.service;

import app.model2.BaseBean;
import app.model2.CompositeState;
import app.network.ResultCallbackAdapter;

public class RepeatPollCallback extends ResultCallbackAdapter {
    public final PollingService activity;

    public RepeatPollCallback(PollingService activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BaseBean result) {
        activity.onResponse((CompositeState) result);
        // The next timer is set only after a reply is handled, so each poll starts pollIntervalMs
        // after the previous reply and polls do not overlap.
        PollingService.schedulePoll(activity);
    }

    @Override
    public boolean onFailure() {
        activity.notifyRetry();
        return true;
    }

    @Override
    public boolean onErrorCode(int code, String[] parts) {
        activity.notifyRetry();
        return true;
    }
}
