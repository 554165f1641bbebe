/*
 * Shows an alert from a ping broadcast as a snackbar over the activity. The AlertLocation extra is
 * resolved to a tracker or child through the application's instance2, and alerts of type
 * REMOVE_FROM_HAND show nothing. One snackbar is reused across broadcasts, created on the
 * subclass's anchor view when none was supplied, and the onSnackbarShown hook runs after each
 * display.
 */
package d.a.a.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.material.snackbar.Snackbar;

import app.model.AlertLocation;
import app.model.TrackableObject;
import d.a.a.receiver.base.ActivityReceiver;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.HistoryItemDetailsActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd_zwd.R;

public abstract class PingNotificationReceiver extends ActivityReceiver {

    public Snackbar snackbar;

    public abstract View getAnchorView();

    public void onSnackbarShown(AlertLocation alertLocation, TrackableObject trackableObject, Snackbar snackbar) {
    }

    public PingNotificationReceiver(ComponentActivity activity, Snackbar snackbar) {
        super(activity);
        this.snackbar = snackbar;
    }

    /**
     * Opens the history details screen with request code 1, passing the object's id and the
     * alert's sourceId.
     */
    public void openHistoryDetails(TrackableObject trackableObject, AlertLocation alertLocation, View view) {
        Intent intent = new Intent(activity, HistoryItemDetailsActivity.class);
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.ID", trackableObject.getId());
        intent.putExtra("pl.fenlalia.gjd.EVENT_NOTIFICATION_REG_ID", alertLocation.sourceId);
        activity.startActivityForResult(intent, 1);
    }

    public void dismissSnackbar(View view) {
        snackbar.dismiss();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lookup runs before the REMOVE_FROM_HAND check, so it happens even for alerts that
        // are then ignored.
        AlertLocation alertLocation = (AlertLocation) intent.getSerializableExtra("pl.fenlalia.gjd.IN_PING_NOTIFICATION");
        final TrackableObject trackableObject = GJDApplication.instance2.getTrackerOrChild(alertLocation.alertId);

        if (AlertType.REMOVE_FROM_HAND.equals(alertLocation.alertType)) {
            return;
        }

        // A visible snackbar is dismissed first so the new text and action replace it; one created
        // here starts indefinite but is shortened to LENGTH_SHORT below.
        if (snackbar == null) {
            snackbar = Snackbar.make(getAnchorView(), "", Snackbar.LENGTH_INDEFINITE);
        } else if (snackbar.isShown()) {
            snackbar.dismiss();
        }

        String msg;
        // Children get an action opening their history details and a message prefixed with how
        // long ago the alert happened; other objects get a close action with an empty listener,
        // since an action click dismisses the snackbar anyway.
        if (trackableObject instanceof Child) {
            snackbar.setAction(R.string.receiver_inPingNotification_snackbar_action,
                    view -> openHistoryDetails(trackableObject, alertLocation, view));
            msg = PackageViewUtilsKt.formatTimeAgo(trackableObject.getAlertTimestamp(), false) + " " + context.getString(alertLocation.alertType.getMessageTextStringRedId(), alertLocation.alertName);
        } else {
            snackbar.setAction(R.string.close, view -> {
            });
            msg = context.getString(alertLocation.alertType.getMessageTextStringRedId(), alertLocation.alertName);
        }
        snackbar.setDuration(Snackbar.LENGTH_SHORT);
        snackbar.setText(msg);
        snackbar.getView().setOnClickListener(this::dismissSnackbar);
        // Background follows the alert type: OK gives green_light, NEED gives alert, and any other
        // type gives sos.
        snackbar.getView().setBackgroundColor(context.getResources().getColor(AlertType.OK.equals(alertLocation.alertType) ? R.color.green_light : (AlertType.NEED.equals(alertLocation.alertType) ? R.color.alert : R.color.sos)));
        // A missing or different text view is ignored, keeping its default color.
        try {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        } catch (Exception ignore) {
        }
        snackbar
                .show();

        onSnackbarShown(alertLocation, trackableObject, snackbar);
    }
}
