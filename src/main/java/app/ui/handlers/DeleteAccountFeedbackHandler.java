/*
 * Response callback on the account deletion feedback screen. Once the server answers with an
 * EmptyBean, it hands control to the activity's requestDeletionWithoutFeedback, so deletion is
 * requested only after this reply arrives.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.DeleteAccountGetFeedbackActivity;

public class DeleteAccountFeedbackHandler extends ResultCallbackAdapter {
    private final DeleteAccountGetFeedbackActivity activity;

    public DeleteAccountFeedbackHandler(DeleteAccountGetFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
        activity.requestDeletionWithoutFeedback();
    }
}
