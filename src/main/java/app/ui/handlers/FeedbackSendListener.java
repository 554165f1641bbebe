/*
 * Handles a successful feedback submission. It shows a confirmation toast, hides the soft keyboard
 * through the send button, and closes the feedback screen. Only onEvent is overridden, so other
 * callbacks keep ResultCallbackAdapter's behaviour.
 */
package app.ui.handlers;

import android.widget.Button;
import android.widget.Toast;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.SendFeedbackActivity;
import pl.fenlalia.gjd_zwd.R;

public class FeedbackSendListener extends ResultCallbackAdapter {

    public final SendFeedbackActivity activity;

    public final Button button;

    public FeedbackSendListener(final SendFeedbackActivity activity,
                                final Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onEvent(final BaseBean baseBean) {
        EmptyBean result = (EmptyBean) baseBean;

        Toast.makeText(activity, R.string.activity_sendFeedback_send_message, Toast.LENGTH_SHORT).show();

        // The button serves only as the view whose window the keyboard is hidden from, and this
        // happens before the activity finishes.
        PackageViewUtilsKt.hideKeyboard(button);

        activity.finish();
    }
}
