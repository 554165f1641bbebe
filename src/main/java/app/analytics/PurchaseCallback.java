/*
 * On success, shows a dialog built from the server's StatusResponse and stores the current time
 * against the item's id. MessageDialogConfig can replace the server's title and message with a
 * formatted pair.
 */
package app.analytics;

import android.text.TextUtils;

import app.model.TrackableObject;
import app.model2.BaseBean;
import app.data.event.StatusResponse;
import app.network.ResultCallbackAdapter;
import app.util.MessageDialogConfig;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;

public final class PurchaseCallback extends ResultCallbackAdapter {
    public final MessageDialogConfig options;
    public final TrackableObject item;
    public final ServerCommunicationActivity activity;

    public PurchaseCallback(MessageDialogConfig options, TrackableObject item, ServerCommunicationActivity activity) {
        this.options = options;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseBean object) {
        // The cast assumes the success payload is a StatusResponse. Its name becomes the dialog
        // title and its value becomes the message.
        StatusResponse status = (StatusResponse) object;
        String title = status.name;
        String message = status.value;

        if (options != null && !TextUtils.isEmpty(options.positiveButtonParam)) {
            // positiveButtonParam is split on "|". For example, "Sent to %s|Done" gives the
            // message "Sent to " followed by the item's msisdn, and the title "Done".
            String[] props = options.positiveButtonParam.split("\\|");

            // Any other number of parts keeps the server's title and message.
            if (props.length == 2) {
                message = String.format(props[0], item.getMsisdn());
                title = props[1];
            }
        }

        PackageViewUtilsKt.showSimpleDialogWithFlag(activity, title, message, true);

        // The timestamp is stored after the dialog is shown, keyed by the item's id.
        GJDApplication.instance2.setTimestamp(item.getId(), System.currentTimeMillis());
    }
}
