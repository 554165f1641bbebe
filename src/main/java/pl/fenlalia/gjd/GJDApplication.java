/*
 * Application object that holds the process-wide session: a UserData store with children, GPS
 * trackers, places, devices and operator, plus per-id maps of tracking flags, location requests
 * and timestamps. onCreate publishes the instance through three static references, creates the
 * shared ApiClient and an empty UserData, configures crash reporting, and loads user properties
 * from a JSON file in internal storage. saveUserProperties writes that same file back; closeApp
 * and resetApplicationState call it. closeApp stops the services, clears the per-id state and
 * replaces the data store. Firebase and Google Analytics trackers are created lazily, each under
 * its own lock.
 */
package pl.fenlalia.gjd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.base.BaseApplication;
import app.contacts.model.UserPropertyConfig;
import app.core.base.model.EntryCache;
import app.util.PlayServicesChecker;
import app.common.core.MapFragment;
import app.model.AppCrashHandler;
import app.model.TrackableObject;
import app.model.TrackerDevice;
import app.model.UserData;
import app.network.ApiClient;
import app.network.ResultCallbackAdapter;
import app.network.address.ServerAddressProvider;
import app.net.request.LogoutRequest;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.model2.LocationRequest;
import app.service.PollingService;
import app.analytics.AnalyticsHelper;
import app.analytics.AppPrefs;
import app.analytics.ImageCache;
import app.analytics.RouteAnimator;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import common.internal.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd.beans.UpsellSchema;
import pl.fenlalia.gjd.communication.frames.request.RegisterFcmRequest;
import pl.fenlalia.gjd.enums.ServerCommunicationConfiguration;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd.service.LiveTrackingService;
import pl.fenlalia.gjd_zwd.R;

public class GJDApplication extends BaseApplication implements Serializable {
    /**
     * Session flags are volatile so writes from one thread become visible to readers on others.
     */
    public volatile boolean sessionExpired;
    public volatile boolean logoutPending;
    public volatile boolean passwordChangeRequired;
    public volatile boolean logoutInProgress;
    public volatile boolean mainMapActive;
    public volatile boolean loggedOut;
    public volatile boolean childRegistrationShown, childRegistrationStarted, childRegistrationFinished;
    /**
     * Created in onCreate, so it is null until the application has been created.
     */
    public static ApiClient communicator;

    /**
     * configLock guards creation of the Google Analytics tracker, and analyticsLock guards
     * creation of the Firebase instance.
     */
    public static final Object configLock = new Object();
    public static final Object analyticsLock = new Object();
    public volatile Tracker gaTracker;
    public volatile FirebaseAnalytics firebaseAnalytics;

    /**
     * Replaced by a fresh UserData in closeApp. getChildren, getGpsTrackers and getSessionToken
     * dereference it directly, so they rely on onCreate having run.
     */
    public volatile UserData dataStore;
    public volatile EntryCache entryCache = new EntryCache();
    /** Where the upsell schema comes from (PackageViewUtilsKt.downloadUpsellSchema); set at login. */
    public final Config config = new Config();

    public static final class Config {
        public String upsellSchemaUrl;
        public String upsellSchemaFileName = "upsell_schema.json";
        public String sessionId;
    }
    public volatile Timer timer;
    public volatile UpsellSchema upsellSchema;

    public volatile UserPropertyConfig userProperties = new UserPropertyConfig();
    public volatile String deviceInfo;
    /**
     * All three are set to the same object in onCreate. getOfflineTrackerIds and hasLiveTracking
     * read through instance2 rather than this.
     */
    public static volatile GJDApplication instance, instance2, appDataHolder;

    /**
     * These maps are keyed by child or tracker id. isTracking reads trackingStates with a default
     * of false, and swapCallback and setTimestamp write the other two.
     */
    public volatile LongSparseArray<Boolean> trackingStates = new LongSparseArray<>();
    public volatile LongSparseArray<LocationRequest> callbacks = new LongSparseArray<>();
    public volatile LongSparseArray<Long> timestamps = new LongSparseArray<>();
    public volatile Map<Long, Long> liveTrackingExpiries = new HashMap<>();
    public volatile Map<Long, RouteAnimator> routeAnimators = new HashMap<>();

    public static ApiClient getCommunicator() {
        return communicator;
    }

    public boolean isLoggedIn() {
        return getDataStore().isActive();
    }

    public boolean isAuthorized() {
        return isLoggedIn();
    }

    public void stopSession() {
        // Sends a LogoutRequest through the shared client, with a new MapFragment built on this
        // application as the handler.
        GJDApplication.getCommunicator().loadWithProgress(new LogoutRequest(), new MapFragment(this), false, this);
    }

    /**
     * Ends the session locally. It stops the ping and live-tracking services, empties the per-id
     * maps and installs a blank UserData. userProperties survive and are persisted at the end.
     */
    public void closeApp() {
        stopService(new Intent(this, getPingServiceClass()));
        if (LiveTrackingService.isRunning())
            stopService(new Intent(this, LiveTrackingService.class));
        if (liveTrackingExpiries != null) liveTrackingExpiries.clear();
        if (routeAnimators != null) routeAnimators.clear();
        dataStore = new UserData();
        if (callbacks != null) callbacks.clear();
        if (trackingStates != null) trackingStates.clear();
        if (callbacks != null) callbacks.clear();
        if (routeAnimators != null) routeAnimators.clear();

        Intent i = new Intent();
        i.setAction("pl.fenlalia.gjd.APP_CLOSED");
        // LocalBroadcastManager delivers the APP_CLOSED action only to receivers inside this
        // process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);

        AnalyticsHelper.setAnalyticsEnabled(false);
        // Resetting both logout flags lets a later logout start again.
        logoutInProgress = false;
        logoutPending = false;
        NotificationHelper.cancelAllNotifications();
        saveUserProperties();
    }

    /**
     * Registers the FCM token with the server. On success the token is stored under "fcm" in
     * AppPrefs.
     */
    public void registerFcm(final String fcmToken) {
        this.getCommunicator().loadWithProgress(new RegisterFcmRequest(fcmToken), new ResultCallbackAdapter() {
            @Override
            public void onSuccess(BaseBean resp) {
                EmptyBean ebn = (EmptyBean) resp;
                AppPrefs.putString("fcm", fcmToken);
            }

            @Override
            public boolean onErrorCode(int code, String[] errorMsg) {
                // Retry the registration after one minute
                Observable.timer(1L, TimeUnit.MINUTES).doOnNext(aLong -> registerFcm(fcmToken)).subscribe();
                // Each failure schedules another full call, so retries repeat at one-minute
                // intervals until one succeeds.
                return false;
            }
        }, false, this);

    }

    public void saveUserProperties() {
        // Serializes userProperties with Gson into the same internal file onCreate reads. An
        // IOException is ignored, so callers get no signal that the write failed.
        try (FileOutputStream fout = new FileOutputStream(getFileStreamPath("pl-locon-gjd-USER_PROPERITES_FILE"))) {
            fout.write(new Gson().toJson(userProperties).getBytes());
        } catch (IOException e) {
        }
    }

    /**
     * Runs off the main thread: deletes the cached images from disk.
     */
    public void clearLocalStorage() {
        ImageCache.getInstance().clear();
    }

    /**
     * Drops the user properties of the deleted account, in memory and on disk.
     */
    public void resetApplicationState() {
        userProperties = new UserPropertyConfig();
        saveUserProperties();
    }

    public void setOperator(@Nullable OperatorEnum operator) {
        // A null operator is stored as NO_OPERATOR, so this path never puts null in the data
        // store.
        if (operator == null) {
            getDataStore().setOperator(OperatorEnum.NO_OPERATOR);
        } else {
            getDataStore().setOperator(operator);
        }
    }

    public void setSettingsMap(Map<Long, TrackerDevice> settings) {
        getDataStore().setDevices(settings);
    }

    public void setTimestamp(long id, long timestamp) {
        timestamps.put(id, timestamp);
    }

    /**
     * Stores the new request for the id and returns the one it replaced, or null when the id had
     * none.
     */
    public LocationRequest swapCallback(long id, LocationRequest callback) {
        LocationRequest old = callbacks.get(id);
        callbacks.put(id, callback);
        return old;
    }

    public void setTrackingState(long id, boolean isTracking) {
        trackingStates.put(id, isTracking);
    }

    public boolean shouldShowRateDialog() {
        // The count must exceed 3, so the dialog becomes eligible from the fourth successful
        // location.
        return AppPrefs.getSuccessfulLocationsCount() > 3;
    }

    /**
     * Called while the drawer is built; the drawer keeps no state on the application.
     */
    public void updateMenuState() {
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a second call a no-op. Timer.cancel also discards any tasks
            // still scheduled.
            timer = null;
        }
    }

    /**
     * Goes through getDeviceConfig, so an unknown id is checked against a fresh TrackerDevice
     * instead of failing on null.
     */
    public boolean supportsFunction(int deviceId, TrackerFunction function) {
        return getDeviceConfig(deviceId).getFunctions().contains(function);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, after super, before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);
    }

    public Child getChild(long id) {
        return NotificationHelper.findChild(getChildren(), id);
    }

    public ArrayList<Child> getChildren() {
        return dataStore.getChildren();
    }

    /**
     * A non-empty operator saved in AppPrefs takes precedence and is parsed with safeValueOf, so
     * an unrecognized value yields NO_OPERATOR rather than null. An empty or absent preference
     * falls back to the data store's operator.
     */
    public OperatorEnum getCurrentOperator() {
        String operator = AppPrefs.getOperator();
        if (!TextUtils.isEmpty(operator)) {
            return OperatorEnum.safeValueOf(operator);
        }
        return getDataStore().getOperator();
    }

    public UserData getDataStore() {
        return dataStore;
    }

    public TrackerDevice getDeviceConfig(long id) {
        TrackerDevice conf = getDataStore().getDevices().get(id);
        // The default TrackerDevice for a missing id is not put into the map, so changes made to
        // it are not kept.
        return conf == null ? new TrackerDevice() : conf;
    }

    public FirebaseAnalytics getAnalytics() {
        synchronized (analyticsLock) {
            // Checking under the lock means concurrent first calls create only one instance.
            if (this.firebaseAnalytics == null) {
                this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }
            return this.firebaseAnalytics;
        }
    }

    public Tracker getGaTracker() {
        synchronized (configLock) {
            if (gaTracker == null) {
                // The tracker is built once from the tracking id in resources, with exception
                // reporting and advertising-id collection enabled.
                gaTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
                gaTracker.enableExceptionReporting(true);
                gaTracker.enableAdvertisingIdCollection(true);
            }
            return gaTracker;
        }
    }

    public String getUserName() {
        // Unlike the other data-store getters, this one returns null instead of failing when no
        // store exists.
        return dataStore != null ? dataStore.getLogin() : null;
    }

    public LocationRequest getCallback(long id) {
        return callbacks.get(id);
    }

    public TrackableObject getTrackerOrChild(long id) {
        // The sign of the id selects the lookup. For example, id 5 is looked up as a child, while
        // 0 or -5 is looked up as a GPS tracker.
        return id > 0 ? getChild(id) : getGpsTracker(id);
    }

    public String getSessionToken() {
        // The session token is the value the data store returns from getAddress.
        return dataStore.getAddress();
    }

    public Class<? extends PollingService> getPingServiceClass() {
        return GJDPingService.class;
    }

    public Place getPlace(long id) {
        // Linear scan returning the first place with the id, or null when none matches.
        for (Place place : getDataStore().getPlaces()) {
            if (place.getId() == id) {
                return place;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are set first, so code reached from the later steps can already
        // use them.
        instance = instance2 = appDataHolder = this;

        communicator = new ApiClient();
        dataStore = new UserData();

        // Crashlytics collection is switched on only when Google Play services are available.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(PlayServicesChecker.isGmsAvailable(this));
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(this));
        NotificationHelper.applyTheme(this, false);

        // Clear the image cache once when its stored version is outdated
        if (AppPrefs.getImageHelperVersion() != 1) {
            ImageCache.getInstance().clear();
            // Storing version 1 makes later launches skip the clear.
            AppPrefs.setImageHelperVersion(1);
        }

        // A missing file yields default properties.
        File userPropertiesFile = getFileStreamPath("pl-locon-gjd-USER_PROPERITES_FILE");
        if (userPropertiesFile == null || !userPropertiesFile.exists()) {
            userProperties = new UserPropertyConfig();
        } else {
            try {
                userProperties = new Gson().fromJson(NotificationHelper.readFile(userPropertiesFile), UserPropertyConfig.class);
            } catch (JsonParseException e) {
                // JSON that fails to parse, or parses to null, also ends in defaults, so
                // userProperties is never null after onCreate.
                userProperties = null;
            }
            if (userProperties == null) userProperties = new UserPropertyConfig();

        }

    }

    public ArrayList<Place> getPlaces() {
        return getDataStore().getPlaces();
    }

    public ServerAddressProvider getServerConfiguration() {
        // Always the PROD configuration.
        return ServerCommunicationConfiguration.PROD.getConfiguration();
    }

    public GpsTracker getGpsTracker(long id) {
        return NotificationHelper.findGpsTracker(getGpsTrackers(), id);
    }

    public ArrayList<GpsTracker> getGpsTrackers() {
        return dataStore.getTrackers();
    }

    public ArrayList<Long> getOfflineTrackerIds() {
        ArrayList<Long> offlineTrackersIds = new ArrayList<>();
        if (instance2.getGpsTrackers().isEmpty()) {
            return offlineTrackersIds;
        }

        for (GpsTracker tracker : instance2.getGpsTrackers()) {
            // A tracker is listed when it is not online and its status equals 1.
            if (!tracker.isOnline() && tracker.getTrackerStatus().intValue() == 1) {
                offlineTrackersIds.add(tracker.getId());
            }
        }
        return offlineTrackersIds;
    }

    public boolean hasDevices() {
        // Null-safe on both lists. It is true when either a child or a GPS tracker exists.
        return (getChildren() != null && !getChildren().isEmpty()) || (getGpsTrackers() != null && !getGpsTrackers().isEmpty());
    }

    public boolean hasTrackingEnabled() {
        // LongSparseArray.indexOfValue compares with ==. It still finds entries because
        // setTrackingState autoboxes true to the shared Boolean.TRUE.
        return trackingStates.indexOfValue(true) >= 0;
    }

    /**
     * True while every child and every GPS tracker is being located.
     */
    public boolean isLocatingAll() {
        // With no children and no trackers, both loops are skipped and the method returns true.
        for (Child child : getChildren()) {
            if (!isTracking(child.getId())) return false;
        }
        for (GpsTracker tracker : getGpsTrackers()) {
            if (!isTracking(tracker.getId())) return false;
        }
        return true;
    }

    public boolean hasLiveTracking() {
        for (GpsTracker tracker : instance2.getGpsTrackers()) {
            if (tracker.getLiveTrackingStatus())
                return true;
        }
        return false;
    }

    public boolean isTracking(long id) {
        // Ids never passed to setTrackingState count as not tracking.
        return trackingStates.get(id, false);
    }
}
