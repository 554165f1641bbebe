/*
 * Shows eleven notification switches in two groups. Seven of them (email, SMS, places,
 * localization failure, tips, removed from hand, low battery) take their values from a
 * SettingsRequest reply, and any change sends all seven in one SaveSettingsRequest. The other four
 * (push, sound, vibrations, devices off) are read from and written to AppPrefs on the device. The
 * listeners are detached while values are set from code and attached only afterwards, so loading
 * values never fires a save. The server group gets its listener only inside the reply handler, and
 * the local group right after the request is sent.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.request.SaveSettingsRequest;
import app.request.SettingsRequest;
import app.core.main.api.rest.json.response.SettingsResponse;
import app.ui.handlers.NotificationSettingsListener;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.analytics.AppPrefs;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd_zwd.R;

public class NotificationSettingsActivity extends GJDActivity {
    public SwitchCompat                              emailSwitch;
    public SwitchCompat                              smsSwitch;
    public SwitchCompat                              pushSwitch;
    public SwitchCompat                              soundSwitch;
    public SwitchCompat                              vibrationsSwitch;
    public SwitchCompat                              placesSwitch;
    public SwitchCompat                              localizationFailedSwitch;
    public SwitchCompat                              tipsSwitch;
    public SwitchCompat                              removedFromHandSwitch;
    public SwitchCompat                              lowBatterySwitch;
    public SwitchCompat                              devicesOffSwitch;
    /**
     * Attached to the seven server switches through applyListeners, and only after the settings
     * reply has filled them.
     */
    public CompoundButton.OnCheckedChangeListener    serverSyncListener;
    /**
     * Attached to the four local switches; it writes all four preferences on any change.
     */
    public CompoundButton.OnCheckedChangeListener    localSettingsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_notification_settings);

        emailSwitch                  = (SwitchCompat) findViewById(R.id.activity_notification_settings_email_switch);
        smsSwitch                    = (SwitchCompat) findViewById(R.id.activity_notification_settings_sms_switch);
        pushSwitch                   = (SwitchCompat) findViewById(R.id.activity_notification_settings_push_switch);
        soundSwitch                  = (SwitchCompat) findViewById(R.id.activity_notification_settings_sound_switch);
        vibrationsSwitch             = (SwitchCompat) findViewById(R.id.activity_notification_settings_vibrations_switch);
        placesSwitch                 = (SwitchCompat) findViewById(R.id.activity_notification_settings_places_switch);
        localizationFailedSwitch     = (SwitchCompat) findViewById(R.id.activity_notification_settings_localization_failed_switch);
        tipsSwitch                   = (SwitchCompat) findViewById(R.id.activity_notification_settings_tips_switch);
        removedFromHandSwitch        = (SwitchCompat) findViewById(R.id.activity_notification_settings_removed_from_hand_switch);
        lowBatterySwitch             = (SwitchCompat) findViewById(R.id.activity_notification_settings_low_battery_switch);
        devicesOffSwitch             = (SwitchCompat) findViewById(R.id.activity_notification_settings_devices_off_switch);

        // With no GPS trackers these two switches are hidden, but they still receive values and a
        // listener and are still sent on every save.
        if (GJDApplication.instance.getGpsTrackers().isEmpty()) {
            removedFromHandSwitch.setVisibility(View.GONE);
            lowBatterySwitch.setVisibility(View.GONE);
        }

        // Hidden regardless of data; tips is still sent to the server and devices off is still
        // stored locally.
        tipsSwitch.setVisibility(View.GONE);
        devicesOffSwitch.setVisibility(View.GONE);

        // Stored as fields so the same listener instances can be detached and attached again in
        // the reply handler.
        serverSyncListener    = this::onServerSettingChanged;
        localSettingsListener = this::onLocalSettingChanged;

        executeRequest(new SettingsRequest(), new ResultCallbackAdapter() {
            @Override
            public void onResult(BaseBean response) {
                SettingsResponse resp = (SettingsResponse) response;
                // setChecked fires the change listener when the state flips, so without detaching,
                // each line below could write preferences or send a save built from half-updated
                // switches.
                pushSwitch.setOnCheckedChangeListener(null);
                soundSwitch.setOnCheckedChangeListener(null);
                vibrationsSwitch.setOnCheckedChangeListener(null);
                devicesOffSwitch.setOnCheckedChangeListener(null);
                // Passing null detaches all seven server switches in one call.
                applyListeners(NotificationSettingsActivity.this, null);

                emailSwitch.setChecked(resp.enableEmail);
                smsSwitch.setChecked(resp.enableSms);
                // Sound and vibration are re-read from AppPrefs, while push and devices off keep
                // the values set when the request was sent.
                soundSwitch.setChecked(AppPrefs.isSoundEnabled());
                vibrationsSwitch.setChecked(AppPrefs.isVibrationEnabled());
                placesSwitch.setChecked(resp.enablePlaces);
                localizationFailedSwitch.setChecked(resp.enableLocalizationFailed);
                tipsSwitch.setChecked(resp.enableTips);
                removedFromHandSwitch.setChecked(resp.enableRemovedFromHand);
                lowBatterySwitch.setChecked(resp.enableLowBattery);

                // Listeners are attached again only after every value is set. Until the response
                // arrives, toggling a server switch sends nothing.
                CompoundButton.OnCheckedChangeListener listener = localSettingsListener;
                pushSwitch.setOnCheckedChangeListener(listener);
                soundSwitch.setOnCheckedChangeListener(listener);
                vibrationsSwitch.setOnCheckedChangeListener(listener);
                devicesOffSwitch.setOnCheckedChangeListener(listener);

                applyListeners(NotificationSettingsActivity.this, serverSyncListener);
            }
        }, true);

        // Both flags default to true when no preference is stored yet.
        pushSwitch.setChecked(AppPrefs.getBoolean(AppPrefs.pushPrefKey, true));
        soundSwitch.setChecked(AppPrefs.isSoundEnabled());
        vibrationsSwitch.setChecked(AppPrefs.isVibrationEnabled());
        devicesOffSwitch.setChecked(AppPrefs.getBoolean("pl.fenlalia.gjd_devices_off_show_info", true));
        // Attached only after the values above are set, so loading from preferences does not write
        // them straight back.
        pushSwitch.setOnCheckedChangeListener(localSettingsListener);
        soundSwitch.setOnCheckedChangeListener(localSettingsListener);
        vibrationsSwitch.setOnCheckedChangeListener(localSettingsListener);
        devicesOffSwitch.setOnCheckedChangeListener(localSettingsListener);
    }

    public void onServerSettingChanged(CompoundButton compoundButton, boolean isChecked) {
        // The switch and its new state are ignored; every change sends the current state of all
        // seven server switches. For example, turning SMS off sends sms false together with the
        // unchanged six others.
        SaveSettingsRequest request = new SaveSettingsRequest(emailSwitch.isChecked(),
                                                              smsSwitch.isChecked(),
                                                              placesSwitch.isChecked(),
                                                              localizationFailedSwitch.isChecked(),
                                                              tipsSwitch.isChecked(),
                                                              removedFromHandSwitch.isChecked(),
                                                              lowBatterySwitch.isChecked());
        // NotificationSettingsListener receives the reply to the save.
        executeRequest(request, new NotificationSettingsListener(this), true);
    }

    /**
     * Covers only the seven server switches; passing null detaches them, as the reply handler does
     * before setting values.
     */
    public static void applyListeners(NotificationSettingsActivity inst, CompoundButton.OnCheckedChangeListener l) {
        inst.emailSwitch.setOnCheckedChangeListener(l);
        inst.smsSwitch.setOnCheckedChangeListener(l);
        inst.placesSwitch.setOnCheckedChangeListener(l);
        inst.localizationFailedSwitch.setOnCheckedChangeListener(l);
        inst.tipsSwitch.setOnCheckedChangeListener(l);
        inst.removedFromHandSwitch.setOnCheckedChangeListener(l);
        inst.lowBatterySwitch.setOnCheckedChangeListener(l);
    }

    /**
     * Saves all four local switches no matter which one changed, so the stored values always match
     * the whole group.
     */
    public void onLocalSettingChanged(CompoundButton compoundButton, boolean isChecked) {
        boolean pushChecked = pushSwitch.isChecked();
        AppPrefs.putBoolean(AppPrefs.pushPrefKey, pushChecked);

        boolean soundChecked = soundSwitch.isChecked();
        AppPrefs.putBoolean(AppPrefs.soundPrefKey, soundChecked);

        boolean vibrationChecked = vibrationsSwitch.isChecked();
        AppPrefs.putBoolean(AppPrefs.vibrationPrefKey, vibrationChecked);

        // Uses the same literal key that onCreate reads for the devices-off switch.
        AppPrefs.putBoolean("pl.fenlalia.gjd_devices_off_show_info", devicesOffSwitch.isChecked());
    }
}
