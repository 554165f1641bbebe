/*
 * Loads the map of tracker device descriptions keyed by Long id; as a Callable, call() does a
 * blocking network read on whatever thread runs it. It downloads the map from the configured
 * server, passing the time of the last successful download, installs it on the application, and
 * caches the raw JSON with a fresh timestamp in preferences. An empty body or any exception while
 * reading or parsing drops back to the JSON cached in preferences. If that also fails, an empty
 * map is installed, and the Boolean result is false only in that case.
 */
package app.ui.handlers;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.model.TrackerDevice;
import app.network.address.ServerAddressProvider;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.AbstractSplashActivity;
import pl.fenlalia.gjd_zwd.R;

public class DeviceMapLoader implements Callable<Boolean> {

    public final AbstractSplashActivity activity;

    public DeviceMapLoader(AbstractSplashActivity abstractSplashActivity) {
        this.activity = abstractSplashActivity;
    }

    // Falls back to the map stored in preferences, or an empty map if that fails
    public final boolean loadCachedDeviceMap() {
        try {
            String string = AppPrefs.getString("device_description_map");

            Type type = new TypeToken<Map<Long, TrackerDevice>>() {
            }.getType();
            GJDApplication.instance2.setSettingsMap(new Gson().fromJson(string, type));

            AnalyticsHelper.logEvent("DeviceFunctionsMap", "loaded", "SharedPreferences");
            return true;
        } catch (Exception e) {
            GJDApplication.instance2.setSettingsMap(Collections.emptyMap());

            AnalyticsHelper.logEvent("DeviceFunctionsMap", "error", "empty");

            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    public Boolean call() {
        ServerAddressProvider net = GJDApplication.instance2.getServerConfiguration();
        // Defaults to 0 when no download has succeeded yet, and is put into the request URL
        // together with the server address.
        long lastModified = AppPrefs.getPreferences().getLong("device_description_map_lma", 0);
        String format = net.getString(R.string.tracker_functions_map_p2, net.getServerAddress(), lastModified);
        Boolean result;
        try {
            URL url = new URL(format);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder sb = new StringBuilder();

            String inputLine;
            try {
                // Lines are appended without separators, so the JSON arrives as one string.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    sb.append(inputLine);
                }
            } finally {
                bufferedReader.close();
            }
            if (!TextUtils.isEmpty(sb)) {
                String json = sb.toString();
                Map<Long, TrackerDevice> deviceMap = new Gson().fromJson(json, new LongKeyedMapTypeToken(this).getType());
                GJDApplication.instance2.setSettingsMap(deviceMap);

                AnalyticsHelper.logEvent("DeviceFunctionsMap", "loaded", format);

                AppPrefs.putString("device_description_map", json);
                long currentTimeMillis = System.currentTimeMillis();
                // The timestamp is written only after the JSON string is stored, and only on this
                // successful path.
                AppPrefs.getPreferences().edit().putLong("device_description_map_lma", currentTimeMillis).commit();
                return true;
            } else {
                return loadCachedDeviceMap();
            }
        } catch (Exception e) {
            Logger.log("DeviceFunctionsMap", e.getClass().getName());
            AnalyticsHelper.logEvent("DeviceFunctionsMap", "error", e.getClass().getName());
            result = loadCachedDeviceMap();
        }
        return result;
    }

}
