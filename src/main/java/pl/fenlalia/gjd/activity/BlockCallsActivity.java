/*
 * Lets the user switch a call block for the selected GPS tracker on or off and set its "HH:mm"
 * from and to hours on two buttons. onCreate binds the views, ties the switch to the icon colour
 * and the visibility of the hours container, loads the tracker image and sends a
 * TrackerPlacesRequest whose reply goes to a BlockCallsHandler given this activity. Nothing is
 * saved until back is pressed. Then the switch state and hasExistingBlock choose between a create
 * or update with ACTIVE status, a delete with INACTIVE status, or a plain exit.
 */
package pl.fenlalia.gjd.activity;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.handlers.BlockCallsHandler;
import app.model.TimeRange;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.request.TrackerPlacesRequest;
import app.data.event.AckResponse;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;

import common.internal.NotificationHelper;

import java.util.List;
import java.util.Locale;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.request.TrackerBlockCallsCrudRequestFrame;
import pl.fenlalia.gjd_zwd.R;
import app.dialog.PackageViewUtilsKt;

/**
 * The activity which optionally allows to block calls to the GPS tracker
 * for a given timeframe.
 */
public class BlockCallsActivity extends InContextOfSelectedLocalizableActivity {
    /* UI */
    public View rootView;
    public RoundedImageView iconImageView;
    public Switch blockSwitch;
    /**
     * Shown only while the switch is on; INVISIBLE rather than GONE keeps its space in the layout
     * when hidden.
     */
    public LinearLayout hoursContainer;
    public Button fromHourButton;
    public Button toHourButton;

    /* DATA */
    public boolean hasExistingBlock;
    /**
     * The startTime of the first range is sent as the block id; this class never assigns the list
     * itself.
     */
    public List<TimeRange> blockedCalls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_calls);

        // Starts false, so unless it is set to true before back press, an enabled block is created
        // rather than updated.
        hasExistingBlock = false;

        rootView = findViewById(R.id.activity_block_calls_root_view);
        iconImageView = findViewById(R.id.activity_block_calls_icon_rounded_image_view);
        blockSwitch = findViewById(R.id.activity_block_calls_switch);
        hoursContainer = findViewById(R.id.activity_block_calls_set_hours_container);
        fromHourButton = findViewById(R.id.activity_block_calls_set_hours_from);
        toHourButton = findViewById(R.id.activity_block_calls_set_hours_to);
        ImageView watchImageView = findViewById(R.id.activity_block_calls_watch_image_view);

        // One listener serves both buttons, because showTimePicker reads and writes whichever view
        // was clicked.
        View.OnClickListener timePickerButtonListener = this::showTimePicker;

        // Fires only on a change of state, so the look before the first toggle comes from the
        // layout: on gives the theme primary colour and a visible container, off gives gray and
        // hides it.
        blockSwitch.setOnCheckedChangeListener((button, on) -> {
            if (on) {
                iconImageView.setBackgroundColor(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary));
                hoursContainer.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setBackgroundColor(Color.GRAY);
                hoursContainer.setVisibility(View.INVISIBLE);
            }
        });

        fromHourButton.setOnClickListener(timePickerButtonListener);
        toHourButton.setOnClickListener(timePickerButtonListener);

        // The cast requires selectedChild to be a GpsTracker; the image is looked up by the
        // formatted tracker description.
        ImageCache.InstanceHolder.instance.loadImage(watchImageView, ImageCache.formatTrackerDescription((GpsTracker) selectedChild));

        sendRequest(new TrackerPlacesRequest(selectedChild.getId()), new BlockCallsHandler(this), true);
    }

    /**
     * Opens the time picker dialog.
     *
     * @param v View the time picker was open from
     */
    public void showTimePicker(View v) {
        // The clicked view must be a TextView whose text has the form "H:M"; "22:30" splits into
        // 22 and 30 as the dialog's start time, and any other form makes parseInt or the array
        // access throw.
        TextView timeTextView = (TextView) v;
        String time = timeTextView.getText().toString();
        String[] timeArray = time.split(":");

        // Writes the chosen time back zero-padded, for example hour 7 and minute 5 become "07:05",
        // so the next parse in this method still sees two parts; the last constructor argument
        // selects the 24-hour mode.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            final String timeString = String.format(Locale.getDefault(), "%s:%s", String.format(Locale.getDefault(), "%02d", hourOfDay), String.format(Locale.getDefault(), "%02d", minute));

            timeTextView.setText(timeString);

            AnalyticsHelper.logEvent("BlockCallsActivity", "onTimeSet", v.getId() + " " + timeString);
        }, Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]), true);

        // The style is applied in the show listener, once the dialog's views exist.
        timePickerDialog.setOnShowListener(dialogInterface -> PackageViewUtilsKt.applyPrimaryDialogStyle(timePickerDialog, this, dialogInterface));
        timePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // An enabled switch always sends ACTIVE status together with both button texts as the from
        // and to hours.
        if (blockSwitch.isChecked()) {
            final TrackerBlockCallsCrudRequestFrame.Status status = TrackerBlockCallsCrudRequestFrame.Status.ACTIVE;
            final CrudActionType actionType = hasExistingBlock ? CrudActionType.UPDATE : CrudActionType.CREATE;
            // Uses -1 as the id when there is no known range, for example on a first creation.
            final long id = blockedCalls != null && !blockedCalls.isEmpty() ? blockedCalls.get(0).startTime : -1L;

            // The activity finishes only in onSuccess, so a failed save leaves the screen open
            // instead of going back.
            sendRequest(new TrackerBlockCallsCrudRequestFrame(selectedChild.getId(), actionType, id, status, fromHourButton.getText().toString(), toHourButton.getText().toString()), new ResultCallbackAdapter() {
                @Override
                public void onSuccess(BaseBean response) {
                    AckResponse rsp = (AckResponse) response;

                    Toast.makeText(BlockCallsActivity.this, BlockCallsActivity.this.getString(R.string.activity_block_calls_on_toast), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public boolean onErrorCode(int messageNumber, String[] params) {
                    // The first error parameter is shown as HTML; when it is empty, a generic
                    // unsupported frame or parameters message is shown instead.
                    String msg = params[0];

                    PackageViewUtilsKt.showSimpleDialogWithFlag(BlockCallsActivity.this
                            , BlockCallsActivity.this.getString(R.string.dialog_title_communication_error)
                            , !TextUtils.isEmpty(msg) ? PackageViewUtilsKt.htmlToSpanned(msg) : GJDApplication.instance.getString(R.string.dialog_error_unsupportedFrameOrParameters)
                            , true
                    );

                    return true;
                }
            }, true);
        } else if (hasExistingBlock) {
            // A switched-off block that existed is deleted, with the first range's startTime as
            // its id; on success a toast is shown and the activity finishes.
            sendRequest(new TrackerBlockCallsCrudRequestFrame(selectedChild.getId(), CrudActionType.DELETE, blockedCalls.get(0).startTime, TrackerBlockCallsCrudRequestFrame.Status.INACTIVE, fromHourButton.getText().toString(), toHourButton.getText().toString()), new ResultCallbackAdapter() {
                @Override
                public void onSuccess(BaseBean response) {
                    AckResponse rsp = (AckResponse) response;

                    Toast.makeText(BlockCallsActivity.this, BlockCallsActivity.this.getString(R.string.activity_block_calls_off_toast), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, true);
        } else {
            // With the switch off and no existing block there is nothing to send, so back behaves
            // normally.
            super.onBackPressed();
        }
    }
}
