/*
 * Edits a GPS tracker's location-reporting settings and hands them back to the host activity.
 * newInstance stores the tracker id and a RecordDetails in the arguments. onCreateView resolves
 * the tracker and its device model's list of allowed intervals, and it builds one label per
 * interval under a seek bar. It wires listeners before loading the saved state into the switch and
 * radio buttons, so loading the state runs the same visibility logic as a user tap. The save
 * button reports the interval, or 0 when reporting is off, plus the start and end times, or nulls
 * for round-the-clock tracking.
 */
package app.mypackages;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import app.ralnevio.fragment.BaseAddWatchFragment;
import app.analytics.AnalyticsHelper;
import app.analytics.ImageCache;
import app.listener.ResultListener;
import app.model.RecordDetails;
import app.model.TrackerDevice;

import common.internal.NotificationHelper;

import java.util.Locale;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class TrackerLocalizationSettingsFragment extends BaseAddWatchFragment {

    /**
     * The tracker is passed by id only and looked up again in onCreateView; settings carries count
     * as the interval (0 means off) and title and description as the start and end times in HH:mm
     * form.
     */
    public static TrackerLocalizationSettingsFragment newInstance(GpsTracker tracker, RecordDetails settings) {
        TrackerLocalizationSettingsFragment fragment = new TrackerLocalizationSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("pl.fenlalia.gjd.IntentExtras.ID", tracker.getId());
        bundle.putSerializable("pl.fenlalia.gjd.IntentExtras.LOCATION_INTERVAL_SETTINGS", settings);
        fragment.setArguments(bundle);
        return fragment;
    }

    public View rootView;
    public SeekBar intervalSeekBar;
    public RadioButton h24RadioButton;
    public RadioButton customRadioButton;
    public ViewGroup timeLayout;
    public TextView startTimeTextView;
    public TextView endTimeTextView;

    public View settingsContainer;
    public SwitchCompat settingsSwitch;
    public GpsTracker tracker;
    public ResultListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultListener) {
            listener = (ResultListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTrackerLocalizationSettingsListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        tracker = GJDApplication.instance.getGpsTracker(getArguments().getLong("pl.fenlalia.gjd.IntentExtras.ID"));
        RecordDetails recordDetails = (RecordDetails) getArguments().getSerializable("pl.fenlalia.gjd.IntentExtras.LOCATION_INTERVAL_SETTINGS");
        final TrackerDevice deviceConfig = GJDApplication.instance.getDeviceConfig(tracker.getDeviceModel());
        // The seek bar position is an index into this list, so its maximum is steps - 1: with four
        // intervals the progress runs 0 to 3.
        int steps = deviceConfig.localizationIntervals.size();

        rootView = view.findViewById(R.id.fragment_tracker_localization_settings_root_view);
        intervalSeekBar = (SeekBar) view.findViewById(R.id.fragment_tracker_localization_settings_seek_bar);
        h24RadioButton = (RadioButton) view.findViewById(R.id.fragment_tracker_localization_24h_radio_button);
        customRadioButton = (RadioButton) view.findViewById(R.id.fragment_tracker_localization_custom_radio_button);
        timeLayout = view.findViewById(R.id.fragment_tracker_localization_time_layout);
        startTimeTextView = (TextView) view.findViewById(R.id.fragment_tracker_localization_start_text_view);
        endTimeTextView = (TextView) view.findViewById(R.id.fragment_tracker_localization_end_text_view);

        settingsContainer = view.findViewById(R.id.fragment_tracker_localization_settings_container);
        settingsSwitch = (SwitchCompat) view.findViewById(R.id.fragment_tracker_localization_settings_switch);
        ImageView imageView = (ImageView) view.findViewById(R.id.fragment_tracker_localization_settings_image_view);
        ImageView imageRoundedViewView = (ImageView) view.findViewById(R.id.fragment_tracker_localization_icon_rounded_image_view);
        TextView titleView = (TextView) view.findViewById(R.id.fragment_tracker_localization_settings_title);
        final Button saveButton = (Button) view.findViewById(R.id.fragment_tracker_localization_settings_save_button);
        final View batteryDrainInfo = view.findViewById(R.id.fragment_tracker_localization_settings_battery_drain_info);

        ImageCache.getInstance().loadImage(imageView, ImageCache.formatTrackerDescription(tracker));
        titleView.setText(getString(R.string.activity_localizationSettings_header_p1, tracker.getName()));

        view.findViewById(R.id.fragment_tracker_localization_settings_frame_layout).setVisibility(View.GONE);
        view.findViewById(R.id.fragment_tracker_localization_settings_description).setVisibility(View.VISIBLE);

        intervalSeekBar.setMax(steps - 1);
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The shortest intervals drain the battery faster
                batteryDrainInfo.setVisibility(progress < 3 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        settingsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            settingsSwitch.setText(getString(isChecked ? R.string.activity_tracker_localization_settings_switch_description : R.string.activity_tracker_localization_settings_switch_description_off));
            settingsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // The icon background follows the switch: the theme's primary color when on, grey when
            // off.
            imageRoundedViewView.setBackgroundColor(isChecked ? NotificationHelper.resolveThemeColor(container.getContext(), R.attr.colorPrimary) : getResources().getColor(R.color.grey));
        });

        // One shared params object gives every label width 0 and weight 1, so the labels split the
        // row equally, one per seek bar step.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.fragment_tracker_localization_settings_intervals_layout);
        // Clears any children already in the layout so that only the labels generated below
        // remain.
        layout.removeAllViews();
        for (int i = 0; i < steps; i++) {
            TextView t = new TextView(getActivity());
            t.setText(getString(R.string.global_minutes_short_p1, String.valueOf(deviceConfig.localizationIntervals.get(i))));
            // With four intervals the gravities run START, CENTER, CENTER, END, which keeps the
            // end labels flush with the ends of the seek bar; a single interval gets START only.
            if (i == 0) {
                t.setGravity(Gravity.START);
            } else if (i < (steps - 1)) {
                t.setGravity(Gravity.CENTER);
            } else {
                t.setGravity(Gravity.END);
            }
            layout.addView(t, params);
        }

        h24RadioButton.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            timeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            if (isChecked) {
                AnalyticsHelper.logEvent("TrackerLocalizationSettingsActivity", "checkbox", "non_stop");
            } else {
                AnalyticsHelper.logEvent("TrackerLocalizationSettingsActivity", "checkbox", "selected_hours");
            }
        });
        View.OnClickListener onClickListener = this::showTimePicker;
        startTimeTextView.setOnClickListener(onClickListener);
        endTimeTextView.setOnClickListener(onClickListener);

        // deviceConfig is captured here so saveSettings can turn the seek bar index back into an
        // interval value.
        saveButton.setOnClickListener(v -> saveSettings(deviceConfig, v));

        // A CompoundButton fires its listener only when its state changes, so the container
        // visibility is set directly rather than relying on setChecked to trigger the listener.
        if (recordDetails.count == 0) {
            settingsContainer.setVisibility(View.GONE);
            settingsSwitch.setChecked(false);
        } else {
            // indexOf gives -1 when the saved count is not in the device's list, and the seek bar
            // clamps that to 0, the first interval.
            int index = deviceConfig.localizationIntervals.indexOf(recordDetails.count);
            intervalSeekBar.setProgress(index);
            settingsContainer.setVisibility(View.VISIBLE);
            settingsSwitch.setChecked(true);
        }

        // Custom hours are restored only when both times are stored; if either is missing the
        // fragment falls back to 24-hour tracking.
        if (TextUtils.isEmpty(recordDetails.title) || TextUtils.isEmpty(recordDetails.description)) {
            h24RadioButton.setChecked(true);
        } else {
            customRadioButton.setChecked(true);
        }

        // These defaults seed the pickers, since showTimePicker parses whatever text the view
        // holds.
        startTimeTextView.setText(TextUtils.isEmpty(recordDetails.title) ? "08:00" : recordDetails.title);
        endTimeTextView.setText(TextUtils.isEmpty(recordDetails.description) ? "16:00" : recordDetails.description);

        // The root is made visible only after every control has been filled in.
        rootView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_tracker_localization_settings;
    }

    public void showTimePicker(View view) {
        // Precondition: the clicked view's text is in H:M form, because the two parts are parsed
        // as the dialog's initial hour and minute.
        String[] time = ((TextView) view).getText().toString().split(":");
        TimePickerDialog dlg = new TimePickerDialog(getContext(), (view2, hourOfDay, minute) -> {
            // Zero-pads both fields, so hour 9 and minute 5 become 09:05, which matches the form
            // that later picker openings and saveSettings read back.
            String t = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
            ((TextView) view).setText(t);
            // The logged id belongs to the picker widget passed to the callback, not to the
            // clicked start or end view.
            AnalyticsHelper.logEvent("TrackerLocalizationSettingsActivity", "onTimeSet", view2.getId() + " " + t);
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
        Context c = getContext();
        // The primary dialog style is applied in the show listener, after the dialog exists on
        // screen.
        dlg.setOnShowListener(dialogInterface -> PackageViewUtilsKt.applyPrimaryDialogStyle(dlg, c, dialogInterface));
        dlg.show();
    }

    public void saveSettings(TrackerDevice deviceConfig, View v){
        // If the interval list holds 1, 5 and 10 and the seek bar is at 1 with the switch on and
        // 24-hour mode checked, this reports 5, null, null; with the switch off the first argument
        // is 0 whatever the seek bar shows.
        listener.onResult(settingsSwitch.isChecked() ? deviceConfig.localizationIntervals.get(intervalSeekBar.getProgress()) : 0,
                h24RadioButton.isChecked() ? null : startTimeTextView.getText().toString(),
                !h24RadioButton.isChecked() ? endTimeTextView.getText().toString() : null);
    }

}
