/*
 * Handles the server's answer to a number check. When the OperatorFlow flag is true, it opens
 * EnterNumberActivity with the stored number and flag; otherwise the activity's onLoginFailed
 * runs.
 */
package pl.fenlalia.gjd.activity;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.OperatorFlow;

public class LoginCallback extends ResultCallbackAdapter {

    private final AbstractSplashActivity activity;
    private final String msisdn;
    private final boolean flag;

    public LoginCallback(AbstractSplashActivity activity, String msisdn, boolean flag) {
        this.activity = activity;
        this.msisdn = msisdn;
        this.flag = flag;
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (((OperatorFlow) result).flag) {
            AbstractSplashActivity.openEnterNumber(activity, msisdn, flag);
        } else {
            activity.onLoginFailed();
        }
    }
}
