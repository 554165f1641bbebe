/*
 * Edits the single alarm clock of the selected smart watch tracker. onCreate builds the time
 * picker and seven Monday-first day toggles, then asks for the tracker's access list; when the
 * reply has an entry, the first one drives the picker, the toggles and the menu. The save item
 * sends a create or update frame with today's date at the chosen time and the checked days, and
 * the delete item asks for confirmation before sending a delete frame. alarms and the two menu
 * items are shared between the reply callback, the menu callbacks and onDeleteConfirmed.
 */
package pl.fenlalia.gjd.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.handlers.SmartWatchAlarmResultHandler;
import app.ui.handlers.SmartWatchAlarmShownHandler;
import app.model.ReminderSettings;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.request.TrackerAccessListRequest;
import app.data.event.AccessListResponse;
import app.analytics.ImageCache;

import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.CrudActionType;
import pl.fenlalia.gjd.server.communication.frames.request.TrackerAlarmClockCrudRequestFrame;
import pl.fenlalia.gjd_zwd.R;

public class SmartWatchAlarmActivity extends InContextOfSelectedLocalizableActivity {

    public TimePicker timePicker;
    public ViewGroup noAlarmLayout;
    public ViewGroup addAlarmLayout;
    public FloatingActionButton addButton;
    public TextView frequencyTextView;
    /**
     * Ordered Monday to Sunday; a button's index is the day index used for dayFlags and for the
     * enabledDays array sent on save.
     */
    public ArrayList<ToggleButton> dayToggleButtons;
    public GpsTracker tracker;
    /**
     * Stays null until the list reply brings a non-null list; only its first entry is ever read.
     */
    public List<ReminderSettings> alarms;
    public MenuItem saveMenuItem;
    public MenuItem deleteMenuItem;
    public View alarmView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_watch_alarm);

        // The selected child is cast, so this screen expects the selection to be a GpsTracker.
        tracker = (GpsTracker) selectedChild;

        alarmView = findViewById(R.id.activity_alarm);
        timePicker = (TimePicker) findViewById(R.id.activity_smart_watch_alarm_time_picker);
        timePicker.setIs24HourView(true);
        noAlarmLayout = (ViewGroup) findViewById(R.id.activity_smart_watch_alarm_no_alarm_layout);
        addAlarmLayout = (ViewGroup) findViewById(R.id.activity_smart_watch_alarm_add_alarm_layout);
        addButton = (FloatingActionButton) findViewById(R.id.activity_smart_watch_alarm_add_button);
        frequencyTextView = (TextView) findViewById(R.id.activity_smart_watch_alarm_frequency_text_view);

        ToggleButton monday = (ToggleButton) findViewById(R.id.activity_smart_watch_monday_toggle_button);
        ToggleButton tuesday = (ToggleButton) findViewById(R.id.activity_smart_watch_tuesday_toggle_button);
        ToggleButton wednesday = (ToggleButton) findViewById(R.id.activity_smart_watch_wednesday_toggle_button);
        ToggleButton thursday = (ToggleButton) findViewById(R.id.activity_smart_watch_thursday_toggle_button);
        ToggleButton friday = (ToggleButton) findViewById(R.id.activity_smart_watch_friday_toggle_button);
        ToggleButton saturday = (ToggleButton) findViewById(R.id.activity_smart_watch_saturday_toggle_button);
        ToggleButton sunday = (ToggleButton) findViewById(R.id.activity_smart_watch_sunday_toggle_button);

        ImageView icon = (ImageView) findViewById(R.id.activity_smart_watch_pulse_image_view);

        // saveMenuItem is assigned in onCreateOptionsMenu, so the menu must have been created
        // before this click.
        addButton.setOnClickListener(v -> {
            noAlarmLayout.setVisibility(View.GONE);
            addAlarmLayout.setVisibility(View.VISIBLE);
            saveMenuItem.setVisible(true);
        });

        dayToggleButtons = new ArrayList<>();
        dayToggleButtons.add(monday);
        dayToggleButtons.add(tuesday);
        dayToggleButtons.add(wednesday);
        dayToggleButtons.add(thursday);
        dayToggleButtons.add(friday);
        dayToggleButtons.add(saturday);
        dayToggleButtons.add(sunday);

        // getShortWeekdays is indexed by Calendar day constants (1 is Sunday), and the buttons
        // start on Monday, hence (i + 1) % 7 + 1.
        String[] daysOfTheWeek = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < dayToggleButtons.size(); ++i) {
            // For example i = 0 (Monday) gives 1 % 7 + 1 = 2, Calendar.MONDAY, and i = 6 (Sunday)
            // gives 7 % 7 + 1 = 1, Calendar.SUNDAY. The tag keeps the short name so
            // updateFrequencyText can read it back.
            dayToggleButtons.get(i).setText(daysOfTheWeek[(i + 1) % 7 + 1]);
            dayToggleButtons.get(i).setTag(daysOfTheWeek[(i + 1) % 7 + 1]);
        }

        ImageCache.getInstance().loadImage(icon, ImageCache.formatTrackerDescription(tracker));

        for (int i = 0; i < dayToggleButtons.size(); ++i) {
            dayToggleButtons.get(i).setOnClickListener(v -> updateFrequencyText());
        }

        executeRequestWithOptions(
                new TrackerAccessListRequest(tracker.getId()),
                new ResultCallbackAdapter() {
                    @Override
                    public void onResult(BaseBean response) {
                        List<ReminderSettings> accesses = ((AccessListResponse)response).accesses;
                        // A null list keeps any earlier value of alarms instead of clearing it.
                        if(accesses != null) {
                            alarms = accesses;
                        }
                        if(alarms != null && !alarms.isEmpty()) {
                            noAlarmLayout.setVisibility(View.GONE);
                            addAlarmLayout.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.GONE);
                            // the menu may not exist yet; built again, it shows save and delete
                            invalidateOptionsMenu();

                            // interval is read as epoch milliseconds; getHours and getMinutes give
                            // hour and minute in the device's default time zone.
                            Timestamp hourAndMinute = new Timestamp(alarms.get(0).interval);
                            timePicker.setCurrentHour(hourAndMinute.getHours());
                            timePicker.setCurrentMinute(hourAndMinute.getMinutes());

                            // dayFlags index i is taken as the same day as button i, Monday first,
                            // matching the order of enabledDays on save.
                            boolean[] daysOfTheWeek = alarms.get(0).dayFlags;
                            for (int i = 0; i < daysOfTheWeek.length; ++i) {
                                if (daysOfTheWeek[i]) {
                                    dayToggleButtons.get(i).setChecked(true);
                                } else {
                                    dayToggleButtons.get(i).setChecked(false);
                                }
                            }
                            updateFrequencyText();
                        }
                        // The alarm view is shown once the reply has been handled, whether or not
                        // an alarm exists.
                        alarmView.setVisibility(View.VISIBLE);
                    }
                }, true);
    }

    /**
     * The save and delete items are kept so their visibility can be switched; both show once a
     * saved alarm has loaded (the list reply rebuilds the menu).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarm, menu);
        boolean saved = alarms != null && !alarms.isEmpty();
        saveMenuItem = menu.findItem(R.id.save_alarm).setVisible(saved);
        deleteMenuItem = menu.findItem(R.id.delete_alarm).setVisible(saved);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_alarm:
                CrudActionType actionType;
                // -1 is sent as the old flags on create; on update the first alarm's enabledFlags
                // are sent instead.
                long oldFlags = -1;
                if (alarms != null && !alarms.isEmpty()) {
                    actionType = CrudActionType.UPDATE;
                    oldFlags = alarms.get(0).enabledFlags;
                } else {
                    actionType = CrudActionType.CREATE;
                }

                boolean[] enabledDays = new boolean[7];
                int daysEnabled = 0;

                Calendar cal = Calendar.getInstance();
                int firstDayOfWeek = cal.getFirstDayOfWeek();

                // enabledDays keeps the Monday-first order of the buttons, whatever day the locale
                // starts the week on.
                for (int i = 0; i < dayToggleButtons.size(); ++i) {
                    if (dayToggleButtons.get(i).isChecked()) {
                        enabledDays[i] = true;
                        daysEnabled += 1;
                    } else {
                        enabledDays[i] = false;
                    }
                }

                // A fresh calendar keeps today's date. Hour and minute are replaced, and seconds
                // and milliseconds are cleared.
                cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // millis is the wait until the chosen time, with a day added if that time has
                // passed today. For example at 10:30:15.500 with 10:30 chosen, millis is -15500,
                // becomes 86384500, and splits below into 23 h, 59 min and 44 s.
                long millis = cal.getTimeInMillis() - System.currentTimeMillis();
                if (millis < 0) millis += DateUtils.DAY_IN_MILLIS;

                long hours = millis / DateUtils.HOUR_IN_MILLIS;
                long minutes = (millis - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
                long seconds = (millis - hours * DateUtils.HOUR_IN_MILLIS - minutes * DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS;
                StringBuilder toastBuilder = new StringBuilder();

                // The else case is reached only when millis is under one second, that is when the
                // chosen time is less than a second away.
                if (hours > 0 || minutes > 0 || seconds > 0) {
                    toastBuilder.append(getString(R.string.alarm_set_toast));
                    if (hours > 0)
                        toastBuilder.append(" ").append(hours).append(" ").append(getString(R.string.alarm_set_toast_hour));
                    if (minutes > 0)
                        toastBuilder.append(" ").append(minutes).append(" ").append(getString(R.string.alarm_set_toast_min));
                    if (seconds > 0)
                        toastBuilder.append(" ").append(seconds).append(" ").append(getString(R.string.alarm_set_toast_sec));
                } else {
                    toastBuilder.append(getString(R.string.alarm_set_toast_now));
                }

                String toastCreateMessage = toastBuilder.toString();

                // cal still holds today's date at the chosen time; only the toast's countdown
                // rolls over to the next day, not the time sent.
                executeRequestWithOptions(
                        new TrackerAlarmClockCrudRequestFrame(tracker.getId(), actionType, oldFlags,
                                TrackerAlarmClockCrudRequestFrame.AlarmStatus.ACTIVE, cal.getTimeInMillis(), enabledDays),
                        new SmartWatchAlarmResultHandler(this, daysEnabled, toastCreateMessage), true);

                return true;
            case R.id.delete_alarm:
                PackageViewUtilsKt.showDialog(
                        this,
                        null,
                        getString(R.string.alert_dialog_delete_alarm),
                        getString(R.string.delete),
                        getString(R.string.cancel),
                        this::onDeleteConfirmed
                );
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Reached from the delete item, which onCreateOptionsMenu shows only while alarms has an
     * entry; alarms.get(0) relies on that.
     */
    public void onDeleteConfirmed(DialogInterface dialog, int button) {
        if (DialogInterface.BUTTON_POSITIVE == button) {
            executeRequest(
                    new TrackerAlarmClockCrudRequestFrame(
                            tracker.getId(), CrudActionType.DELETE, alarms.get(0).enabledFlags, null, null, null),
                    new SmartWatchAlarmShownHandler(this));
        }
    }

    /**
     * Builds the label from the tags of checked toggles in Monday-first order. For example, with
     * Monday and Friday checked in an English locale the builder holds " Mon,  Fri, " and the
     * label ends in " Mon,  Fri"; with no checked day the one-time text is shown.
     */
    public final void updateFrequencyText() {
        StringBuilder builder = new StringBuilder();
        int daysEnabled = 0;

        for(int i = 0; i < dayToggleButtons.size(); ++i) {
            if (dayToggleButtons.get(i).isChecked()) {
                builder.append(" ").append(dayToggleButtons.get(i).getTag()).append(", ");
                daysEnabled += 1;
            }
        }

        if (daysEnabled == 0) {
            frequencyTextView.setText(getString(R.string.alarm_set_once));
        } else {
            // substring drops the final comma and space of the builder.
            frequencyTextView.setText(getString(R.string.alarm_set_days) + builder.substring(0, builder.length() -2));
        }
    }
}
