/*
 * Static accessors over one private SharedPreferences file that holds app settings, counters and
 * tokens. Typed getters give each key its own default, and every write goes through putBoolean,
 * putInt or putString, each of which commits synchronously. The three notification keys are read
 * from string resources when the class loads; all other keys are string literals.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class AppPrefs {
	/**
	 * These are evaluated when the class is first loaded, so GJDApplication.instance must already
	 * be set by then; a null instance at that point makes class initialisation fail.
	 */
	public static final String soundPrefKey = GJDApplication.instance.getApplicationContext().getString(R.string.activity_notificationSettings_preferenceNames_sound);
	public static final String vibrationPrefKey = GJDApplication.instance.getApplicationContext().getString(R.string.activity_notificationSettings_preferenceNames_vibration);
	public static final String pushPrefKey = GJDApplication.instance.getApplicationContext().getString(R.string.activity_notificationSettings_preferenceNames_push);

	public static SharedPreferences getPreferences() {
		return GJDApplication.instance.getSharedPreferences("gjd_shared_preferences", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	//getters
	public static String getOperator() {
		return getString("operator");
	}

	public static String getString(String key) {
		// A missing key yields "" rather than null, so callers such as getFcmToken can test the
		// result with an emptiness check.
		return getPreferences().getString(key, "");
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	//setters
	public static void putBoolean(String key, boolean value) {
		// commit() writes to storage before it returns, so it blocks the calling thread; its
		// success flag is ignored here and in the other setters.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void clearPreferences() {
		// This wipes only this file; InstallationId keeps its value in a separate "INSTALLATION"
		// preferences file, so that value survives.
		getPreferences().edit().clear().commit();
	}

	public static int getMapType() {
		return getInt("pl.fenlalia.gjd.MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL);
	}

	public static boolean isSoundEnabled() {
		return getBoolean(soundPrefKey, false);
	}

	public static boolean isVibrationEnabled() {
		return getBoolean(vibrationPrefKey, false);
	}

	public static boolean isAccuracyCircleVisible() {
		return getBoolean("pl.fenlalia.gjd.SETTINGS_ACCURACY_CIRCLE_VISIBLE", true);
	}

	public static boolean isMyLocalizationEnabled() {
		return getBoolean("pl.fenlalia.gjd.SETTINGS_MY_LOCALIZATION", false);
	}

	//setters
	public static void setPlaceOnboardingShown(boolean shown) {
		// Marking the place onboarding as shown also re-arms the movie onboarding; passing false
		// leaves the movie flag as it was.
		putBoolean("show_place_onboarding", shown);
		if (shown)
			putBoolean("show_movie_onboarding", true);
	}

	public static int getImageHelperVersion() {
		return getInt("image_helper_version", 0);
	}

	public static void setImageHelperVersion(int version) {
		putInt("image_helper_version", version);
	}

	public static boolean arePlacesVisible() {
		return getBoolean("pl.fenlalia.gjd.SETTINGS_PLACES_VISIBLE", true);
	}

	public static boolean shouldShowRateUsPopup() {
		return getBoolean("show_rate_us_popup", true);
	}

	public static int getSuccessfulLocationsCount() {
		return getInt("successful_locations_count", 0);
	}

	public static int getLaterClickCounter() {
		return getInt("later_click_counter", 0);
	}

	public static String getFcmToken() {
		return AppPrefs.getString("fcm");
	}
}
