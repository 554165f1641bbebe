/*
 * Handles the first poll result from PollingService.pollCommunication. A result goes to
 * onResponse, and then schedulePoll starts the repeating timer. A failure or an error code calls
 * notifyRetry, which stops the service.
 */
package app.service;

import app.model2.BaseBean;
import app.model2.CompositeState;
import app.network.ResultCallbackAdapter;

public class InitialPollCallback extends ResultCallbackAdapter {
    public final PollingService service;

    public InitialPollCallback(PollingService service) {
        this.service = service;
    }

    @Override
    public void onResult(BaseBean result) {
        // The cast throws ClassCastException if the result is not a CompositeState.
        service.onResponse((CompositeState) result);
        PollingService.schedulePoll(service);
    }

    @Override
    public boolean onFailure() {
        service.notifyRetry();
        return true;
    }

    @Override
    public boolean onErrorCode(int code, String[] parts) {
        service.notifyRetry();
        return true;
    }
}
