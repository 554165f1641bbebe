/*
 * Sends analytics events and user properties to both a Google Analytics tracker and Firebase
 * Analytics, and keeps Firebase Remote Config in step with a map of significant user properties.
 * setUserProperties stores each value in both services, updates the significant map for keys in
 * DeviceInfoKeys.keys, and then calls waitForInit. waitForInit compares the map's hash with the
 * hash saved at the last successful activation, and on a mismatch fetches and activates Remote
 * Config. setAnalyticsEnabled sets the static flag that waitForInit checks and, when enabling,
 * runs the same sync.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.base.DeviceInfoKeys;
import app.contacts.model.UserPropertyConfig;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.fenlalia.gjd.GJDApplication;

public class AnalyticsHelper {

    /**
     * Static state shared by every caller; waitForInit is the only method here that reads it, and
     * setAnalyticsEnabled writes it.
     */
    public static boolean analyticsEnabled;

    /**
     * Does nothing while analytics is off. It starts the two-step chain only when the properties'
     * hash differs from lastFetchHashCode, and then waits at most 5 seconds.
     */
    public static void waitForInit() {
        if (!analyticsEnabled) return;

        // wait for data
        UserPropertyConfig userProperties = GJDApplication.instance2.userProperties;
        // user properties changed since the last successful activation
        if (userProperties.lastFetchHashCode != userProperties.significantUserProperties.hashCode()) {
            final CountDownLatch latch = new CountDownLatch(1);

            // A minimum fetch interval of 0 asks for fresh values instead of cached ones, and both
            // listeners run on the main thread.
            FirebaseRemoteConfig.getInstance().fetch(0L)
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, data -> {
                        // A failed fetch is recorded, but activation still runs afterwards, so
                        // values fetched earlier can still be activated.
                        if (!data.isSuccessful() && data.getException() != null) {
                            FirebaseCrashlytics.getInstance().recordException(data.getException());
                            data.getException().printStackTrace();
                        }
                        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(TaskExecutors.MAIN_THREAD, data1 -> {
                            if (data1.isSuccessful()) {
                                // dane zostały pobrane i aktywowane
                                UserPropertyConfig config = GJDApplication.instance2.userProperties;
                                // lastFetchHashCode moves only on success, so a failed run is retried on
                                // the next call.
                                config.lastFetchHashCode = config.significantUserProperties.hashCode();
                            }
                            if (data1.getException() != null) {
                                FirebaseCrashlytics.getInstance().recordException(data1.getException());
                                data1.getException().printStackTrace();
                            }
                            // Counted down after every activation attempt, whether it succeeded or
                            // failed, so a waiting caller is always released.
                            latch.countDown();
                        });
                    });

            // The listeners are posted to the main thread, so blocking that thread would stop them
            // from running until the timeout. Main-thread callers therefore return at once while
            // the chain finishes in the background.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                try {
                    // The result of await is ignored, so after a 5-second timeout the caller goes
                    // on with whatever config is currently active.
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }


    /**
     * Passes the class's simple name as the first argument of logEvent, which becomes the event
     * category.
     */
    public static void logClassEvent(Class eventClass, String action, String label) {
        logEvent(eventClass.getSimpleName(), action, label);
    }

    public static void logObjectEvent(Object eventObject, String action, String label) {
        logClassEvent(eventObject.getClass(), action, label);
    }

    /**
     * Going by the code, the first argument is the GA category and the Firebase "category" value,
     * the second is the GA action and the Firebase event name, and the third is the GA label and
     * the Firebase "label" value.
     */
    public static void logEvent(String action, String label, String category) {
        Tracker tracker = GJDApplication.instance2.getGaTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.set("&ec", action);
        builder.set("&ea", label);
        builder.set("&el", category);
        tracker.send(builder.build());

        Bundle extraData = new Bundle();
        extraData.putString("category", action);
        extraData.putString("label", category);
        FirebaseAnalytics analytics = GJDApplication.instance2.getAnalytics();
        analytics.logEvent(label, extraData);

        // event to string
        String eventName;
        // A second, combined Firebase event is sent only when both values are non-empty. For
        // example, "clicked" and "12" give "clicked_12".
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(category)) {
            eventName = String.format("%s_%s", label, category);
        } else {
            return;
        }

        // event names are cut to 40 characters
        if (eventName.length() > 40) {
            // A 50-character combined name keeps only its first 40 characters.
            eventName = eventName.substring(0, 40);
        }
        analytics.logEvent(eventName, null);
    }

    /**
     * Disabling only clears the flag, while enabling also starts a Remote Config sync right away.
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
        if (enabled) waitForInit();
    }

    /**
     * Pairs with a null key or value are skipped. Only keys in DeviceInfoKeys.keys are stored, and
     * a changed value alters the hash that waitForInit compares.
     */
    public static void setUserProperties(List<Pair<String, String>> properties) {
        for (Pair<String, String> param : properties) {
            if (param.first != null && param.second != null) {
                final String key = param.first;
                final String value = param.second;

                // The key is prefixed with "&" to set a raw tracker parameter, so every later GA
                // hit carries it.
                GJDApplication.instance2.getGaTracker().set("&" + key, value);

                FirebaseAnalytics analytics = GJDApplication.instance2.getAnalytics();
                analytics.setUserProperty(key, value);

                UserPropertyConfig userProperties = GJDApplication.instance2.userProperties;
                // TextUtils.equals treats a missing stored value as null, so a key seen for the
                // first time counts as changed.
                if (DeviceInfoKeys.keys.contains(key) && !TextUtils.equals((String) userProperties.significantUserProperties.get(key), value)) {
                    userProperties.significantUserProperties.put(key, value);
                }
            }
        }
        // Called once after all pairs are handled. When no significant value changed and the last
        // activation succeeded, the hashes match and it returns immediately.
        waitForInit();
    }

    /**
     * Wraps the single property in a one-element list, so it follows the same null checks and sync
     * as setUserProperties.
     */
    public static void setUserProperty(String key, String value) {
        setUserProperties(Collections.singletonList(new Pair<>(key, value)));
    }
}
