/*
 * Edits the automatic localization schedule: an on/off switch, an interval picked in steps on a
 * seek bar, and either round-the-clock or a start and end time. onCreate sends two requests. One
 * checks whether the functionality is available; the other loads settings into the shared data
 * store, after which applySettings fills the views and reveals the root view. getIntervalMinutes
 * reads the stored intervalStep, so it needs those loaded settings. saveSettings sends the chosen
 * values and, when triggered by the menu save item, closes the screen after the reply.
 */
package pl.fenlalia.gjd.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.handlers.AutoLocalizationSwitchListener;
import app.model.AutoLocalizationSettings;
import app.net.request.SetFunctionalityRequest;
import app.model2.CountValue;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.request.ClientInfoRequest;
import app.request.ClassListRequest;
import app.data.event.SingleItemResponse;
import app.analytics.AnalyticsHelper;
import app.network.ResultCallbackAdapter;

import common.internal.NotificationHelper;

import app.dialog.PackageViewUtilsKt;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.abstractActivity.GJDActivity;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.enums.ApplicationFunctionality;
import pl.fenlalia.gjd_zwd.R;

public class AutoLocalizationActivity extends GJDActivity {

	public ViewGroup timeLayout;
	public SeekBar seekBar;
	public SwitchCompat intervalSwitch;
	public TextView intervalText;
	public TextView startText;
	public TextView endText;
	public RadioButton radio24h;
	public RadioButton radioCustom;
	public View seekBarLayout;
	public View rootView;

	public boolean saveRequested;
	public UpsellSchema.InfoScreen pendingUpsell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autolocalization);

		rootView = findViewById(R.id.activity_auto_localization_root_view);
		seekBar = (SeekBar) findViewById(R.id.activity_auto_localization_seek_bar);
		intervalSwitch = (SwitchCompat) findViewById(R.id.activity_auto_localization_switch);
		seekBarLayout = findViewById(R.id.activity_auto_localization_seek_bar_layout);
		intervalText = (TextView) findViewById(R.id.activity_auto_localization_interval_text_view);
		startText = (TextView) findViewById(R.id.activity_auto_localization_start_text_view);
		endText = (TextView) findViewById(R.id.activity_auto_localization_end_text_view);
		radio24h = (RadioButton) findViewById(R.id.activity_auto_localization_24h_radio_button);
		radioCustom = (RadioButton) findViewById(R.id.activity_auto_localization_custom_radio_button);
		timeLayout = (ViewGroup) findViewById(R.id.activity_auto_localization_time_layout);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				AnalyticsHelper.logEvent("AutoLocalizationActivity", "seekbar", String.valueOf(progress));
				// getIntervalMinutes(true) makes the label show the picked minutes even while the
				// switch is off.
				intervalText.setText(getString(R.string.global_minutes_p1, String.valueOf(getIntervalMinutes(true))));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		radio24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Choosing 24h hides the time layout and disables each of its children; unchecking
				// shows and enables them again.
				timeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
				for (int i = 0; i < timeLayout.getChildCount(); i++) {
					timeLayout.getChildAt(i).setEnabled(!isChecked);
				}
				if (isChecked) {
					AnalyticsHelper.logEvent("AutoLocalizationActivity", "checkbox", "non_stop");
				} else {
					AnalyticsHelper.logEvent("AutoLocalizationActivity", "checkbox", "selected_hours");
				}
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			seekBar.getProgressDrawable().setColorFilter(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
			seekBar.getThumb().setColorFilter(NotificationHelper.resolveThemeColor(this, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN);
		}

		View.OnClickListener timeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final TextView timeView = (TextView) view;
				// The current text is parsed as HH:mm to seed the picker, so both time views must
				// always hold that form. Both share this listener, and the picked value is written
				// back to whichever view was tapped.
				String[] times = timeView.getText().toString().split(":");
				final AlertDialog alertDialog = new TimePickerDialog(AutoLocalizationActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Hours and minutes are zero-padded, so 8 and 5 give "08:05".
						String time = String.format("%s:%s", String.format("%02d", hourOfDay), String.format("%02d", minute));
						timeView.setText(time);
						AnalyticsHelper.logEvent("AutoLocalizationActivity", "onTimeSet", timeView.getId() + " " + time);
					}
				}, Integer.parseInt(times[0]), Integer.parseInt(times[1]), true);
				alertDialog.setOnShowListener(dialog -> PackageViewUtilsKt.applyPrimaryDialogStyle(alertDialog, AutoLocalizationActivity.this, dialog));
				alertDialog.show();
			}
		};
		startText.setOnClickListener(timeClickListener);
		endText.setOnClickListener(timeClickListener);

		// check upsell
		executeRequest(new SetFunctionalityRequest(ApplicationFunctionality.AUTO_LOCALIZATION), new ResultCallbackAdapter() {
			@Override
			public void onResponse(BaseBean response) {
				CountValue result = (CountValue) response;
				// A non-null value marks the feature as restricted, and the save item is removed
				// now if the menu already exists. With an upsell schema, pendingUpsell is stored,
				// which also makes onCreateOptionsMenu drop save if the menu is built later.
				// Without a schema, a no-access dialog is shown instead.
				if (result.value != null) {
					if (optionsMenu != null) {
						optionsMenu.removeItem(R.id.save);
					}
					if (GJDApplication.instance2.upsellSchema != null) {
						pendingUpsell = GJDApplication.instance2.upsellSchema.getInfoScreen(result.value);
					} else {
						PackageViewUtilsKt.showSimpleDialogWithFlag(AutoLocalizationActivity.this, null, getString(R.string.activity_places_noAccess_message), true);
					}
				}
			}
		}, false);

		// let's load settings
		executeRequest(new ClassListRequest(), new ResultCallbackAdapter() {
			@Override
			public void onResponse(BaseBean response) {
				SingleItemResponse settingsResponse = (SingleItemResponse) response;
				// The settings are stored in the application-wide data store first, because
				// applySettings and getIntervalMinutes read them from there rather than from the
				// response.
				GJDApplication.instance2.dataStore.autoLocalizationSettings = settingsResponse.item;
				applySettings(AutoLocalizationActivity.this);
			}
		}, true);
	}

	/**
	 * Shows the stored settings: the interval step and current interval, the start and end times,
	 * and minInterval and maxInterval as the ends of the scale.
	 */
	public static void applySettings(AutoLocalizationActivity activity) {
		AutoLocalizationSettings settings = GJDApplication.instance2.dataStore.autoLocalizationSettings;
		int intervalStep = settings.intervalStep;
		Integer currentInterval = settings.currentInterval;
		// A missing or zero interval means periodic localization is off: the switch is cleared,
		// and the seek bar is hidden and moved to its end.
		if (currentInterval == null || currentInterval == 0) {
			activity.intervalSwitch.setChecked(false);
			activity.seekBarLayout.setVisibility(View.GONE);
			activity.seekBar.setProgress(activity.seekBar.getMax());

		} else {
			activity.intervalSwitch.setChecked(true);
			activity.seekBarLayout.setVisibility(View.VISIBLE);
			// Inverse of getIntervalMinutes: with step 15 and interval 45, progress is 2. A step
			// of 0 leaves the progress as it is.
			if (intervalStep > 0) {
				activity.seekBar.setProgress(currentInterval / intervalStep - 1);
			}
		}

		// Round-the-clock is chosen when either time is empty or both are equal, for example
		// "08:00" to "08:00".
		if (TextUtils.isEmpty(settings.startTime) || TextUtils.isEmpty(settings.endTime) || settings.endTime.equals(settings.startTime)) {
			activity.radio24h.setChecked(true);
		} else {
			activity.radioCustom.setChecked(true);
		}
		String start = settings.startTime;
		String end = settings.endTime;

		// Empty times still get "08:00" and "16:00", so the time picker listener can parse them.
		activity.startText.setText(TextUtils.isEmpty(start) ? "08:00" : start);
		activity.endText.setText(TextUtils.isEmpty(end) ? "16:00" : end);

		// With step 15, minInterval 15 and maxInterval 60, the max is 3, so progress 0 to 3 maps
		// to 15 to 60 minutes. Progress 0 always means one step, whatever minInterval is.
		if (intervalStep > 0) { // we got setings from server, let's update view with server data
			activity.seekBar.setMax((settings.maxInterval - settings.minInterval) / intervalStep);
			activity.intervalText.setText(activity.getString(R.string.global_minutes_p1, String.valueOf(activity.getIntervalMinutes(true))));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1f;

			LinearLayout intervalsLayout = (LinearLayout) activity.findViewById(R.id.activity_autolocalization_intervals_layout);
			// Old labels are removed first, so running applySettings again does not duplicate
			// them.
			intervalsLayout.removeAllViews();

			// Adds one equally weighted label per step: 15 to 60 by 15 gives 15, 30, 45 and 60. A
			// label for 0 is left-aligned, labels below maxInterval are centred, and the last is
			// right-aligned.
			for (int i = settings.minInterval; i <= settings.maxInterval; i += intervalStep) {
				TextView intervalTextView = new TextView(activity);
				intervalTextView.setText(activity.getString(R.string.global_minutes_short_p1, String.valueOf(i)));
				if (i == 0) {
					intervalTextView.setGravity(Gravity.START);
				} else if (i < settings.maxInterval) {
					intervalTextView.setGravity(Gravity.CENTER);
				} else {
					intervalTextView.setGravity(Gravity.END);
				}
				intervalsLayout.addView(intervalTextView, params);
			}
		}

		// The switch listener is attached only after setChecked has applied the loaded state, so
		// applying settings does not trigger it.
		activity.intervalSwitch.setOnCheckedChangeListener(new AutoLocalizationSwitchListener(activity));
		// The root view becomes visible only once the loaded settings have been drawn.
		activity.rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Computes (progress + 1) * intervalStep, so progress 2 with step 15 gives 45. Returns 0 when
	 * the switch is off, unless ignoreSwitch is true.
	 */
	public final int getIntervalMinutes(boolean ignoreSwitch) {
		if (intervalSwitch.isChecked() || ignoreSwitch) {
			return (seekBar.getProgress() + 1) * GJDApplication.instance2.dataStore.autoLocalizationSettings.intervalStep;
		} else {
			return 0;
		}
	}

	/**
	 * Kept so the availability reply can remove the save item if it arrives after the menu was
	 * built.
	 */
	public Menu optionsMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.autolocalization, menu);
		optionsMenu = menu;
		if (pendingUpsell != null) {
			menu.removeItem(R.id.save);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				// The flag tells the save callback to close the screen; when saveSettings runs
				// without it, the activity stays open.
				saveRequested = true;
				saveSettings();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public final void saveSettings() {
		// Round-the-clock sends null for both times, and getIntervalMinutes(false) sends 0 when
		// the switch is off.
		final String fromTime = radio24h.isChecked() ? null : startText.getText().toString();
		final String toTime = !radio24h.isChecked() ? endText.getText().toString() : null;
		executeRequest(new ClientInfoRequest(getIntervalMinutes(false), fromTime, toTime), new ResultCallbackAdapter() {
			@Override
			public void onResponse(BaseBean response) {
				EmptyBean result = (EmptyBean) response;
				AutoLocalizationSettings settings = GJDApplication.instance2.dataStore.autoLocalizationSettings;
				// Only the interval is copied into the shared settings after success, and the seek
				// bar section is shown or hidden to match it.
				settings.currentInterval = getIntervalMinutes(false);
				seekBarLayout.setVisibility(GJDApplication.instance2.dataStore.autoLocalizationSettings.currentInterval == null || GJDApplication.instance2.dataStore.autoLocalizationSettings.currentInterval == 0 ? View.GONE : View.VISIBLE);
				if (saveRequested) {
					// Logs non_stop for round-the-clock or the chosen range otherwise, then closes
					// the screen.
					if (radio24h.isChecked()) {
						AnalyticsHelper.logEvent("AutoLocalizationActivity", "saved", "non_stop");

					} else {
						AnalyticsHelper.logEvent("AutoLocalizationActivity", "saved", startText.getText() + " to " + endText.getText());
					}

					finish();
				}
			}
		}, true);
	}
}
