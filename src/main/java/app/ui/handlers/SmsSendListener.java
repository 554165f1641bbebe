/*
 * Handles the response to sending a message. It copies the active and pending counters into the
 * application's data store. It picks a sent or failed text from the total code and returns both
 * counters as result extras, with total as the result code. Finally it shows a dialog with the
 * chosen text, formatted with the pending and active counts.
 */
package app.ui.handlers;

import android.content.Intent;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.data.event.CounterResponse;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.SendMessageActivity;
import pl.fenlalia.gjd_zwd.R;

public class SmsSendListener extends ResultCallbackAdapter {

    public final SendMessageActivity activity;

    public SmsSendListener(final SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(final BaseBean baseBean) {
        CounterResponse result = (CounterResponse) baseBean;

        GJDApplication.instance2.dataStore.createdAt = result.active;
        GJDApplication.instance2.dataStore.updatedAt = result.pending;

        // Defaults to the failure text; only total 0 selects the sent text, so 1 or any other code
        // shows failure.
        int message = R.string.activity_sendMessage_failed_p2;

        switch (result.total) {
            case 0:
                message = R.string.activity_sendMessage_sent_p2;
                break;
            case 1:
                message = R.string.activity_sendMessage_failed_p2;
            default:
                break;
        }

        Intent returnIntent = new Intent();
        // The same two counters stored above are handed back to the caller under these keys.
        returnIntent.putExtra("pl.fenlalia.gjd.SMS_TOKENS", result.pending);
        returnIntent.putExtra("pl.fenlalia.gjd.LOC_TOKENS", result.active);

        // The raw total becomes the result code the caller receives.
        activity.setResult(result.total, returnIntent);

        // getString fills the text's placeholders with pending first, then active.
        PackageViewUtilsKt.showSimpleDialogWithFlag(activity, null,
                activity.getString(message, result.pending, result.active), true);
    }
}
