/*
 * Success handler for the account-deletion request. It logs the event, sets result -10015 on the
 * feedback activity and finishes it; DeleteAccountActivity then forwards that code to its own
 * caller. Other callbacks keep the adapter's behaviour.
 */
package pl.fenlalia.gjd.activity;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.analytics.AnalyticsHelper;

public class DeleteAccountResultCallback extends ResultCallbackAdapter {

    private final DeleteAccountGetFeedbackActivity activity;

    public DeleteAccountResultCallback(final DeleteAccountGetFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final BaseBean bean) {

        AnalyticsHelper.logClassEvent(DeleteAccountResultCallback.class, "delete_account", "deleted");
        activity.setResult(-10015);
        activity.finish();
    }

}
