/*
 * Handles the server's status reply for one child by opening one of two dialogs on the map
 * activity. When the supplied dialog config is null or says not to show, it goes straight to the
 * location-agreement dialog for that child. Otherwise it inflates a custom no-app dialog with the
 * child's photo, a resend-SMS button, an optional more-info web button and an underlined no-phone
 * link. The reply's status string is carried into the SMS and no-phone handlers, and the skip
 * config is handed on to the no-phone handler. The reloadOnDismiss flag goes to the SMS handler
 * and, when false, makes dismissal refresh the selected map item.
 */
package app.ui.handlers;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.analytics.ImageCache;
import app.data.event.StatusResponse;
import app.model.TrackableObject;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;
import app.util.MessageDialogConfig;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.activity.abstractActivity.ServerCommunicationActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd_zwd.R;

/**
 * Obsługuje odpowiedź na żądanie podania informacji, czy na telefonie dziecka jest
 * zainstalowana aplikacja.
 */
public class ChildNoAppCallback extends ResultCallbackAdapter {
    public final MainMapActivity     mainActivity;
    public final Child               child;
    /**
     * Passed to the SMS click handler; when false, a dismiss listener refreshes the map's
     * currently selected item instead.
     */
    public final boolean             reloadOnDismiss;
    /**
     * Config for the no-app dialog itself; null or shouldShow false skips the dialog entirely.
     */
    public final MessageDialogConfig dialogConfig;
    /**
     * Not used by this dialog directly; it is handed on to the no-phone link handler.
     */
    public final MessageDialogConfig skipConfig;

    public ChildNoAppCallback(MainMapActivity mainActivityParam, MessageDialogConfig thisDialogConfig, Child childParam, boolean reloadOnDismissFlag, MessageDialogConfig skipMessageDialogConfig) {
        this.mainActivity = mainActivityParam;
        this.dialogConfig = thisDialogConfig;
        this.child = childParam;
        this.reloadOnDismiss = reloadOnDismissFlag;
        this.skipConfig = skipMessageDialogConfig;
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        // The request this callback serves must answer with a StatusResponse, or this cast throws
        // ClassCastException.
        StatusResponse statusResponse = (StatusResponse) baseBean;
        // With no config, or one saying not to show, the no-app dialog is skipped and the location
        // agreement dialog opens for this child instead.
        if (dialogConfig == null || !dialogConfig.shouldShow) {
            MainMapActivity.showLocationAgreementDialog(
                            mainActivity,
                            child.getId()
            );
        } else {
            // The click lambdas below capture these locals.
            ServerCommunicationActivity activity = mainActivity;
            TrackableObject trackableObject = child;
            // The remote value is run through Html.fromHtml(...).toString() to turn any HTML
            // markup or entities into plain text; the empty default makes the more-info button
            // disappear further down.
            String statusUrl = Html.fromHtml(activity.getRemoteOrDefault("get_application_status_url", "")).toString();
            MessageDialogConfig config = dialogConfig;
            String status = statusResponse.value;
            boolean reload = reloadOnDismiss;
            MessageDialogConfig skipDialogConfig = this.skipConfig;

            // budujemy dialog o braku aplikacji na telefonie dziecka
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = View.inflate(activity, R.layout.dialog_child_no_app, null);
            TextView titleTextView = dialogView.findViewById(R.id.dialog_child_no_app_title_text_view);
            TextView infoTextView = dialogView.findViewById(R.id.dialog_child_no_app_info_text_view);
            ImageView childImageView = dialogView.findViewById(R.id.dialog_child_no_app_image_view);
            Button sendAgainButton = dialogView.findViewById(R.id.dialog_child_no_app_no_send_again_button);
            Button moreInfoButton = dialogView.findViewById(R.id.dialog_child_no_app_no_more_info_button);
            TextView noPhoneTextView = dialogView.findViewById(R.id.dialog_child_no_app_no_phone_text_view);
            // Underlines the no-phone text so it reads as a link; its click listener is set
            // further down.
            noPhoneTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            ImageCache.getInstance().loadChildImage(trackableObject, childImageView, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            ImageCache.getInstance().loadChildImage(trackableObject, childImageView, null);
            // The layout's default label stays unless the config supplies non-empty positive text.
            if (!TextUtils.isEmpty(config.positiveButtonText)) {
                sendAgainButton.setText(config.positiveButtonText);
            }
            // The SMS handler receives the reload flag, the activity, the child, the reply status
            // and the dialog instance.
            sendAgainButton.setOnClickListener(v -> PackageViewUtilsKt.onSendSmsClick(reload, activity, trackableObject, status, dialog, v));
            // With an empty status URL the more-info button is set to GONE, so it takes no space
            // in the layout instead of leaving a gap.
            if (!TextUtils.isEmpty(statusUrl)) {
                moreInfoButton.setVisibility(View.VISIBLE);
                moreInfoButton.setOnClickListener(v -> PackageViewUtilsKt.openWebPageFromDialog(activity, statusUrl, dialog, v));
            } else {
                moreInfoButton.setVisibility(View.GONE);
            }
            noPhoneTextView.setOnClickListener(v -> PackageViewUtilsKt.showChildNoAppDialog(dialog, activity, trackableObject, skipDialogConfig, status, v));
            // configureAndShow receives the title, info text and both buttons together with the
            // config; the dismiss listener below is attached after this call.
            PackageViewUtilsKt.configureAndShow(dialog, config, titleTextView, infoTextView, sendAgainButton, moreInfoButton);

            // The listener reads mainActivity.selectedItem when the dialog closes, not now, so it
            // refreshes whatever item is selected at that moment, by any route of dismissal.
            if (!reloadOnDismiss) {
                dialog
                                .setOnDismissListener(
                                                (dialogInterface) -> {
                                                    MainMapActivity.handleItemUpdate(mainActivity, mainActivity.selectedItem);
                                                }
                                );
            }
        }
    }
}
