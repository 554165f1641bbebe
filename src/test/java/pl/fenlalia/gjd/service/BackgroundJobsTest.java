/*
 * Drives the app's background services (server polling, live tracking, alert-detail refresh, push
 * handling, cross-app login broadcasts, the home-screen widget and the slice) against a
 * BackendServer started in setUp; each test seeds the server store, logs in through signIn and
 * then checks notifications, local broadcasts, service stop state and stored values. setUp makes
 * RxJava's computation scheduler return one TestScheduler, so timers on that scheduler fire only
 * when a test calls advance or advanceTimeBy, and advance also idles the main looper so posted
 * work runs. Each local broadcast with one of the registered actions is appended to the shared
 * broadcasts list, which tests clear before the step whose broadcasts they check. tearDown
 * destroys the map if a test opened one, then stops the server and resets the RxJava hooks.
 */
package pl.fenlalia.gjd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.fenlalia.gjd.activity.AccountFlow.signIn;
import static pl.fenlalia.gjd.activity.AccountFlow.until;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.analytics.InstallationId;
import app.dialog.PackageViewUtilsKt;
import app.model.NotificationRegistryItemDetails;
import app.model.TrackerActivationRequest;
import app.model2.LocationRequest;
import app.model2.ParcelableContainer;
import app.net.request.LoginRequest;
import app.net.request.LogoutRequest;
import app.net.request.Request2;
import app.request.LocationDataRequest;
import app.widget.ChildListWidgetFactory;
import backend.BackendServer;
import backend.Store;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.AccountFlow;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.providers.MySliceProvider;
import pl.fenlalia.gjd.widget.ChildListWidgetProvider;
import pl.fenlalia.gjd.widget.ChildListWidgetService;
import pl.fenlalia.gjd.widget.WidgetPingService;
import pl.fenlalia.gjd_zwd.R;

/**
 * The jobs without a screen of their own, each started as the app or Android starts it, against
 * the replacement server; the services' timers run on a test clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobsTest {

    /**
     * Credentials of the account setUp creates, and the extra key under which intents carry a
     * child or device id; in these tests a watch appears under its negated id (-trackerId) in
     * notifications and in the alert-details service.
     */
    static final String MSISDN = "600700800", PASSWORD = "Secret123", ID = "pl.fenlalia.gjd.IntentExtras.ID";

    BackendServer server;
    GJDApplication app;
    /**
     * Returned for the computation scheduler (see setUp); its time moves only when a test advances
     * it, so every timer step in these tests is explicit.
     */
    final TestScheduler clock = new TestScheduler();
    /**
     * Copy-on-write so the receiver can append while broadcast or received iterate the list
     * without a ConcurrentModificationException.
     */
    final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    long childId, trackerId;
    /**
     * Set only by tests that open the map, so tearDown knows whether to take it through pause,
     * stop and destroy.
     */
    ActivityController<MainMapActivity> map;

    @Before
    public void setUp() throws Exception {
        AccountFlow.freshInstall();
        // The handler applies each time code asks for the computation scheduler, so it must be in
        // place before any service builds its timers.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        server = BackendServer.start(18080);
        app = (GJDApplication) RuntimeEnvironment.getApplication();
        Store.Account account = server.addAccount(MSISDN, PASSWORD, "Anna");
        // Holding the store's monitor keeps these additions from interleaving with any other code
        // synchronized on the same store.
        synchronized (server.store) {
            Store.Child child = server.store.addChild(account, "Kasia", "600300400", "");
            child.appActivated = true;
            childId = child.id;
            Store.Tracker watch = server.store.addTracker(account, "358240051111110", 1, "pink");
            watch.name = "Watch Tom";
            trackerId = watch.id;
        }
        // The watch's starting latitude 52.24 is the one the alert-details test later expects for
        // the watch.
        server.reportPosition(trackerId, 52.24, 21.02, 10);
        IntentFilter filter = new IntentFilter();
        // Each action is registered with the pl.fenlalia.gjd. prefix, the same prefix broadcast
        // and received add back when matching.
        for (String action : new String[]{"action.IN_PING_NOTIFICATION", "action.SEND_PULSE", "action.REFRESH_LOCATING_CHILD",
                "action.REDRAW_CHILDREN_DATA", "IntentActions.RETRY_COMMUNICATION", "LIVE_TRACKING_INFO",
                "LIVE_TRACKING_EXTEND", "NOTIFICATION_REGISTRY_REDRAW", "FORCE_LOCALIZABLES_RELOAD"}) {
            filter.addAction("pl.fenlalia.gjd." + action);
        }
        // Registered with LocalBroadcastManager, so only local sends are recorded; intents sent
        // with app.sendBroadcast never reach this list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        if (map != null) {
            map.pause().stop().destroy();
        }
        AccountFlow.closeScreens();
        server.stop();
        // Reset last so no later test inherits the test clock.
        RxJavaPlugins.reset();
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The app's own login request, its reply taken as the splash screen takes it. */
    void logIn() {
        signIn(MSISDN, PASSWORD);
    }

    /**
     * The cast is unchecked: T is whatever the caller assigns to, so an unexpected payload type
     * fails with a ClassCastException at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    static <T> T send(Request2 request) {
        return (T) GJDApplication.communicator.fetchResponse(request).payload;
    }

    /** The service the app asked Android to start, ready to be created. */
    <T extends Service> ServiceController<T> started(Class<T> type) {
        // A one-element array lets the lambda hand the match out, since a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        until(type.getSimpleName() + " started", () -> {
            // Robolectric removes each intent it returns here, so start requests for other
            // services are consumed and dropped; once a match is stored it stays, whatever later
            // checks see.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        // Built from the very intent the app sent, so its action and extras reach onStartCommand
        // when a test calls startCommand.
        ServiceController<T> service = Robolectric.buildService(type, found[0]);
        AccountFlow.services.add(service);
        return service;
    }

    /** The last local broadcast with the action that satisfies the check. */
    Intent broadcast(String action, java.util.function.Predicate<Intent> check) {
        Intent[] found = new Intent[1];
        until(action, () -> {
            for (Intent intent : broadcasts) {
                // Scans the whole list on each check and keeps the last match, so with several
                // qualifying intents the newest is returned and an earlier match is never replaced
                // by null.
                found[0] = intent.getAction().equals("pl.fenlalia.gjd." + action) && check.test(intent) ? intent : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    boolean received(String action) {
        // Unlike broadcast, answers at once from what is already recorded, which makes it usable
        // for checking that something was not sent; callers clear the list first.
        return broadcasts.stream().anyMatch(intent -> intent.getAction().equals("pl.fenlalia.gjd." + action));
    }

    /** Title and text of the notification shown under the tag and id. */
    String notification(String tag, long id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up under the prefixed tag with the id narrowed to int, as
        // NotificationManager ids are ints; watches use negative ids.
        until(tag, () -> shadowOf(manager).getNotification("pl.fenlalia.gjd." + tag, (int) id) != null);
        Notification n = shadowOf(manager).getNotification("pl.fenlalia.gjd." + tag, (int) id);
        // Joined as title, " | ", text; for example the pulse notification reads "GJD | Pulse:
        // 82".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    void advance(int seconds) {
        // The clock moves first so due timers emit, then the main looper runs whatever they
        // posted.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    ServiceController<GJDPingService> polling() {
        // Created directly, with no start intent, unlike started; the condition handed to until is
        // the service having set pollTimer.
        ServiceController<GJDPingService> ping = Robolectric.buildService(GJDPingService.class).create();
        AccountFlow.services.add(ping);
        until("first poll", () -> ping.get().pollTimer != null);
        return ping;
    }

    // ---- server polling ------------------------------------------------------------------------

    @Test
    public void pollingStartedByTheMapTurnsWhatTheServerReportsIntoNotificationsAndBroadcasts() {
        logIn();
        map = Robolectric.buildActivity(MainMapActivity.class).setup();
        // Built from the GJDPingService start request found after the map's setup; create runs its
        // onCreate.
        ServiceController<GJDPingService> ping = started(GJDPingService.class).create();
        until("first poll", () -> ping.get().pollTimer != null);
        // the parent asks where the child is; the phone answers later
        LocationRequest asked = send(new LocationDataRequest(childId));
        assertEquals(LocationRequestStatusEnum.WAITING_ASYNC, asked.status);
        app.setTrackingState(childId, true);
        server.raiseAlert(childId, 1);
        server.reportPulse(trackerId, 82);
        server.sendVoiceMessage(trackerId, new byte[]{1, 2, 3});
        server.reportPosition(childId, 50.06, 19.94, 15);
        // Cleared after the setup requests so only broadcasts caused by the next poll are matched.
        broadcasts.clear();
        // Thirty seconds is the longest poll period the interval test checks, so at least one poll
        // runs.
        advance(30);

        assertTrue(notification("IN_PING_NOTIFICATION_ID_TAG", childId).startsWith("Kasia | Kasia: SOS"));
        assertEquals(AlertType.SOS, app.getChild(childId).getAlertType());
        // The watch's pulse notification is filed under the negated tracker id.
        assertEquals("GJD | Pulse: 82", notification("PULSE_ID_TAG", -trackerId));
        assertEquals(82, broadcast("action.SEND_PULSE", i -> true).getIntExtra("pl.fenlalia.gjd.PULSE", 0));
        assertEquals("Watch Tom | New voice message", notification("NEW_VOICE_MESSAGE_NOTIFICATION_ID_TAG", -trackerId));
        // Only the broadcast whose LocationRequest has requestNumber equal to childId counts, and
        // its position must be the one reported at 50.06.
        LocationRequest found = (LocationRequest) broadcast("action.REFRESH_LOCATING_CHILD",
                i -> ((LocationRequest) i.getSerializableExtra("pl.fenlalia.gjd.LOCATION")).requestNumber == childId)
                .getSerializableExtra("pl.fenlalia.gjd.LOCATION");
        assertEquals(LocationRequestStatusEnum.LOCATED_FINAL_LOCATION, found.status);
        assertEquals(50.06, found.latitude, 1e-6);
        // The marker position is checked through until rather than asserted once.
        until("the map's marker moved", () -> map.get().markerCache.get(app.getChild(childId)).getPosition().latitude == 50.06);
        assertTrue(broadcast("action.REDRAW_CHILDREN_DATA", i -> true).getSerializableExtra("pl.fenlalia.gjd.CHILDREN_IDS")
                .toString().contains(String.valueOf(childId)));

        // logged out on the server: the next poll ends polling and asks the app to reconnect
        send(new LogoutRequest());
        // After LogoutRequest the session is gone on the server, so the poll 30 seconds later must
        // broadcast RETRY_COMMUNICATION and the service must stop itself.
        advance(30);
        broadcast("IntentActions.RETRY_COMMUNICATION", i -> true);
        assertTrue(shadowOf(ping.get()).isStoppedBySelf());
        // the map hands over to the splash screen, which logs in again
        assertTrue(map.get().isFinishing());
        assertEquals(-10008, shadowOf(map.get()).getResultCode());
    }

    @Test
    public void pollsEveryTenSecondsForBrAndVipAndEveryThirtyOtherwise() {
        // Pairs of account mask and expected poll period in seconds: masks 2 and 8 expect 10,
        // masks 0 and 4 expect 30.
        int[][] maskAndSeconds = {{0, 30}, {4, 30}, {2, 10}, {8, 10}};
        for (int[] c : maskAndSeconds) {
            // Each round sets the mask, logs in again and builds a fresh service, destroyed at the
            // end of the round so only one service polls at a time.
            server.account(MSISDN).mask = c[0];
            logIn();
            ServiceController<GJDPingService> ping = polling();
            // store.revision serves as the poll counter: one poll is expected to raise it by
            // exactly one.
            int polls = server.store.revision;
            // Worked for mask 2: advancing 9 999 ms must leave the count unchanged and the next 1
            // ms must add one, pinning the period at exactly 10 000 ms from when the count was
            // read.
            clock.advanceTimeBy(c[1] * 1000L - 1, TimeUnit.MILLISECONDS);
            assertEquals("mask " + c[0], polls, server.store.revision);
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            assertEquals("mask " + c[0], polls + 1, server.store.revision);
            ping.destroy();
        }
    }

    @Test
    public void childAndDeviceAlertsNotifyWithTheirOwnKind() {
        logIn();
        polling();
        // The alert code, battery level and status given here are taken as they stand; the texts
        // asserted below are what they must produce.
        server.raiseAlert(childId, 4);
        server.reportBattery(trackerId, 10);
        server.setChildStatus(childId, 2, true);
        advance(30);
        // This poll must also send FORCE_LOCALIZABLES_RELOAD, awaited before the notification
        // texts are read.
        broadcast("FORCE_LOCALIZABLES_RELOAD", i -> true);
        assertTrue(notification("IN_PING_NOTIFICATION_ID_TAG", childId).startsWith("Kasia | Kasia needs help"));
        // A watch's alert is posted under its negated id, a child's under its own id.
        assertTrue(notification("IN_PING_NOTIFICATION_ID_TAG", -trackerId).startsWith("Watch Tom | Watch Tom: battery low"));
        assertEquals(AlertType.LOW_BATTERY, app.getGpsTracker(trackerId).getAlertType());
    }

    // ---- live tracking -------------------------------------------------------------------------

    @Test
    public void liveTrackingSwitchedOnOnTheMapMovesTheWatchUntilSwitchedOff() {
        logIn();
        map = Robolectric.buildActivity(MainMapActivity.class).setup();
        // Asking the map for live tracking must lead to a LiveTrackingService start request, which
        // started then finds.
        map.get().requestLiveTracking(new TrackerActivationRequest(trackerId, true));
        started(LiveTrackingService.class).create();
        server.reportPosition(trackerId, 52.30, 21.10, 8);
        broadcasts.clear();
        // Five seconds is what one live-tracking refresh is expected to need, against 30 for
        // ordinary polling.
        advance(5);
        broadcast("action.REDRAW_CHILDREN_DATA", i -> true);
        assertEquals(52.30, app.getGpsTracker(trackerId).getPosition().latitude, 1e-6);
        server.reportPosition(trackerId, 52.31, 21.11, 8);
        advance(5);
        assertEquals(52.31, app.getGpsTracker(trackerId).getPosition().latitude, 1e-6);

        // Turning tracking off must produce a stop request for the service and clear the live flag
        // on the server; stop requests are consumed one per check, like start requests.
        map.get().requestLiveTracking(new TrackerActivationRequest(trackerId, false));
        until("service stopped", () -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && LiveTrackingService.class.getName().equals(stopped.getComponent().getClassName());
        });
        assertFalse(server.tracker(trackerId).live);
    }

    @Test
    public void liveTrackingAnnouncesBatteryBandsOnceAndStopsWhenTheServerEndsIt() {
        logIn();
        // Switched on directly on the server, without the map, and the service is built with no
        // start intent.
        send(new app.net.request.LiveTrackingRequest(new TrackerActivationRequest(trackerId, true)));
        ServiceController<LiveTrackingService> live = Robolectric.buildService(LiveTrackingService.class).create();
        // the minute the map gave the tracker has passed; also for a second watch, stopped elsewhere
        app.liveTrackingExpiries.put(trackerId, 0L);
        long otherId;
        synchronized (server.store) {
            // A second watch, added only on the server, is given a passed expiry too; both must
            // get an extend broadcast.
            otherId = server.store.addTracker(server.account(MSISDN), "358240052222220", 1, "blue").id;
        }
        app.liveTrackingExpiries.put(otherId, 0L);
        server.reportBattery(trackerId, 35);
        advance(5);
        broadcast("LIVE_TRACKING_EXTEND", i -> i.getLongExtra(ID, 0) == trackerId);
        broadcast("LIVE_TRACKING_EXTEND", i -> i.getLongExtra(ID, 0) == otherId);
        // Battery 35 must produce exactly this watch's LIVE_TRACKING_INFO.
        assertEquals(trackerId, broadcast("LIVE_TRACKING_INFO", i -> true).getLongExtra(ID, 0));
        broadcasts.clear();
        // After clearing, a drop to 33 must not announce again, though the tick still sends an
        // extend broadcast.
        server.reportBattery(trackerId, 33);
        advance(5);
        broadcast("LIVE_TRACKING_EXTEND", i -> true);
        assertFalse(received("LIVE_TRACKING_INFO"));

        // switched off from elsewhere: the next ping finds no tracker live
        send(new app.net.request.LiveTrackingRequest(new TrackerActivationRequest(trackerId, false)));
        advance(5);
        until("stopped", () -> shadowOf(live.get()).isStoppedBySelf());
        assertTrue(app.liveTrackingExpiries.isEmpty());
    }

    // ---- alert details refresh -----------------------------------------------------------------

    @Test
    public void openAlertDetailsOfAChildOrAWatchAreRefreshedEveryFifteenSecondsUntilTheServerFails() {
        // The child is placed at 52.23 and the watch keeps 52.24 from setUp; both raise the same
        // alert code, expected as SOS for the child and TRACKER_SOS for the watch.
        server.reportPosition(childId, 52.23, 21.01, 20);
        server.raiseAlert(trackerId, 1);
        server.raiseAlert(childId, 1);
        logIn();
        ServiceController<HistoryItemDetailsService> details = null;
        // The watch runs first under its negated id, then the child; the previous service is
        // destroyed so only one refreshes at a time.
        for (long id : new long[]{-trackerId, childId}) {
            if (details != null) {
                details.destroy();
            }
            broadcasts.clear();
            // The intent carries the device id and the id of the alert the server holds for that
            // device, delivered through startCommand.
            details = Robolectric.buildService(HistoryItemDetailsService.class, new Intent(app, HistoryItemDetailsService.class)
                    .putExtra(ID, id).putExtra("pl.fenlalia.gjd.IntentExtras.alertId", (int) server.device(id).alertId))
                    .create().startCommand(0, 1);
            // Fourteen seconds must bring no refresh and the fifteenth must, so the period is 15
            // seconds counted from startCommand.
            advance(14);
            assertFalse(received("NOTIFICATION_REGISTRY_REDRAW"));
            advance(1);
            NotificationRegistryItemDetails shown = (NotificationRegistryItemDetails) broadcast("NOTIFICATION_REGISTRY_REDRAW",
                    i -> true).getSerializableExtra("pl.fenlalia.gjd.IntentExtras.notification_registry");
            assertEquals(id > 0 ? AlertType.SOS : AlertType.TRACKER_SOS, shown.status);
            assertEquals(id > 0 ? 52.23 : 52.24, shown.latitude, 1e-6);
        }
        broadcasts.clear();
        // The child's service, left running, must refresh again after another period.
        advance(15);
        broadcast("NOTIFICATION_REGISTRY_REDRAW", i -> true);

        server.stop();
        advance(15);
        // Copied to a local because details is reassigned and so cannot be captured by the lambda;
        // with the server stopped the next refresh fails and the service must stop itself.
        HistoryItemDetailsService last = details.get();
        until("stopped", () -> shadowOf(last).isStoppedBySelf());
    }

    // ---- push messages -------------------------------------------------------------------------

    @Test
    public void aPushWithAMessageOpensTheMapAndANewTokenIsSentToTheServer() {
        ServiceController<CustomFirebaseMessagingService> fcm = Robolectric.buildService(CustomFirebaseMessagingService.class).create();
        logIn();
        // A NEW_TOKEN intent fed straight into handleIntent; the token must then reach the account
        // on the server.
        fcm.get().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        until("token on the server", () -> "token-2".equals(server.account(MSISDN).fcmToken));

        // Carries both the data keys the app reads (ACTION, title, message) and the gcm.n
        // notification keys.
        Bundle data = new Bundle();
        data.putString("google.message_id", "m1");
        data.putString("ACTION", "PUSH_WITH_MESSAGE");
        data.putString("title", "New package");
        data.putString("message", "Half price this week");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New package");
        data.putString("gcm.n.body", "Half price this week");
        fcm.get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
        // The same bundle with another ACTION and a new message id; exactly one notification must
        // result, so this second push posts nothing.
        data.putString("ACTION", "OTHER");
        data.putString("google.message_id", "m2");
        fcm.get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("pl.fenlalia.androidutils.push_with_message", n.getChannelId());
        assertEquals("Half price this week", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The intent the notification's PendingIntent was built from, which must open the map with
        // the message.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainMapActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("pl.fenlalia.gjd.PUSH_NOTIFICATION", opens.getAction());
        assertEquals("Half price this week", opens.getStringExtra("message"));
    }

    @Test
    public void aDataOnlyPushShowsItsNotificationFromTheDataPart() {
        ServiceController<CustomFirebaseMessagingService> fcm = Robolectric.buildService(CustomFirebaseMessagingService.class).create();
        Bundle data = new Bundle();
        // Firebase drops a message id it has seen in this process, so the id differs from the other push test's
        data.putString("google.message_id", "m3");
        data.putString("ACTION", "PUSH_WITH_MESSAGE");
        data.putString("title", "New package");
        data.putString("message", "Half price this week");
        // Without gcm.n keys, the title and text checked below can only come from the data part.
        fcm.get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New package", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Half price this week", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    // ---- cross-app login -----------------------------------------------------------------------

    @Test
    public void aSiblingAppsLoginBroadcastGivesTheInstallationIdForTheNextAutoLogin() {
        synchronized (server.store) {
            // The server records a login under the sibling's installation id, so the auto-login
            // below can resolve it.
            server.store.login(server.account(MSISDN), "sibling-installation");
        }
        // Sent as if from another package, whose installation id the app must adopt.
        Intent loggedIn = new Intent("pl.fenlalia.gjd.ACTION_LOGGED_IN").putExtra("LOG_IN_WITH_INSTALLATION_ID", "sibling-installation")
                .putExtra("pl.fenlalia.gjd.IntentExtras.SENDER_PACKAGE", "pl.fenlalia.gjd_other");
        app.sendBroadcast(loggedIn);
        // app.sendBroadcast is global, not local, so nothing lands in the broadcasts list; idling
        // the main looper delivers it.
        ShadowLooper.idleMainLooper();
        assertEquals("sibling-installation", app.getSharedPreferences("INSTALLATION", 0).getString("INSTALLATION", null));
        assertFalse(app.loggedOut);
        // A LoginRequest with no credentials must now be answered with the account's session key.
        ParcelableContainer autoLogin = send(new LoginRequest());
        assertEquals(server.account(MSISDN).sessionKey, autoLogin.payload.getLogin());

        // its logout is noted; the app's own broadcast is ignored
        app.sendBroadcast(new Intent(loggedIn).putExtra("LOGGED_IN", false));
        ShadowLooper.idleMainLooper();
        assertTrue(app.loggedOut);
        // Naming the app's own package, this broadcast must be ignored: the stored installation id
        // stays the sibling's.
        app.sendBroadcast(new Intent(loggedIn).putExtra("LOG_IN_WITH_INSTALLATION_ID", "own")
                .putExtra("pl.fenlalia.gjd.IntentExtras.SENDER_PACKAGE", app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals("sibling-installation", InstallationId.getInstallationId());
    }

    @Test
    public void theLoginBroadcastReachesNoAppWithoutItsPermission() throws Exception {
        PackageInfo stranger = new PackageInfo();
        stranger.packageName = "com.example.stranger";
        stranger.applicationInfo = new ApplicationInfo();
        stranger.applicationInfo.packageName = stranger.packageName;
        // A second installed package, so a receiver can be registered in its context beside the
        // app's own.
        shadowOf(app.getPackageManager()).installPackage(stranger);
        List<String> heard = new ArrayList<>();
        // createPackageContext can throw NameNotFoundException, hence the test's throws clause.
        for (Context listener : new Context[]{app, app.createPackageContext(stranger.packageName, 0)}) {
            listener.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    heard.add(listener.getPackageName() + " " + intent.getStringExtra("LOG_IN_WITH_MSISDN"));
                }
            }, new IntentFilter("pl.fenlalia.gjd.ACTION_LOGGED_IN"));
        }
        // Only the app's own receiver may hear it; the stranger's receiver must record nothing.
        PackageViewUtilsKt.broadcastLoggedIn(app, MSISDN);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(app.getPackageName() + " " + MSISDN), heard);
    }

    // ---- home-screen widget --------------------------------------------------------------------

    static String text(android.view.View row, int id) {
        // Reads a TextView of a row inflated from RemoteViews.
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    @Test
    public void theWidgetListsTheChildrenAndLocalizeShowsTheNewPosition() {
        server.reportPosition(childId, 52.23, 21.01, 20);
        logIn();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The widget must exist for the provider to have something to render.
        shadowOf(manager).createWidget(ChildListWidgetProvider.class, R.layout.widget_child_list);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ChildListWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // Driven by hand in the order a widget host uses: onCreate, then onDataSetChanged before
        // rows are read.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        // apply inflates the RemoteViews into a real view so its text can be read.
        android.view.View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Kasia", text(row, R.id.widget_child_list_item_child_avatarless_name_text_view));
        // Coordinates are shown with five decimals: 52.23 becomes 52.23000.
        assertEquals("52.23000, 21.01000", text(row, R.id.widget_child_list_item_child_localization_text_view));

        // the child has moved; the row's localize button
        server.reportPosition(childId, 50.06, 19.94, 15);
        // The row's localize action goes to the provider, which must ask for WidgetPingService;
        // startCommand hands the service that intent.
        app.sendBroadcast(new Intent(app, ChildListWidgetProvider.class).setAction("pl.fenlalia.gjd.WIDGET_LOCALIZE_CHILD")
                .putExtra(ID, childId));
        ShadowLooper.idleMainLooper();
        ServiceController<WidgetPingService> ping = started(WidgetPingService.class).create().startCommand(0, 1);
        // The service stopping itself marks the child as located; rows must be reloaded before
        // being read again.
        until("located", () -> shadowOf(ping.get()).isStoppedBySelf());
        rows.onDataSetChanged();
        row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("50.06000, 19.94000", text(row, R.id.widget_child_list_item_child_localization_text_view));
    }

    @Test
    public void theWidgetShowsProgressUntilAPhoneThatAnswersLaterIsFound() {
        logIn();
        // The factory is built directly, without going through the widget service.
        RemoteViewsService.RemoteViewsFactory rows = new ChildListWidgetFactory(app);
        rows.onCreate();
        rows.onDataSetChanged();
        app.sendBroadcast(new Intent(app, ChildListWidgetProvider.class).setAction("pl.fenlalia.gjd.WIDGET_LOCALIZE_CHILD")
                .putExtra(ID, childId));
        ShadowLooper.idleMainLooper();
        ServiceController<WidgetPingService> ping = started(WidgetPingService.class).create().startCommand(0, 1);
        // A set token marks the request as sent and still unanswered, when the row must show
        // progress.
        until("asked", () -> ping.get().token != null);
        android.view.View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.widget_child_list_item_progress_bar).getVisibility());

        // The position arrives only now, so the service must still be waiting until this point.
        server.reportPosition(childId, 50.06, 19.94, 15);
        until("located", () -> shadowOf(ping.get()).isStoppedBySelf());
        rows.onDataSetChanged();
        row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("50.06000, 19.94000", text(row, R.id.widget_child_list_item_child_localization_text_view));
        assertEquals(android.view.View.GONE, row.findViewById(R.id.widget_child_list_item_progress_bar).getVisibility());
    }

    @Test
    public void theWidgetSaysSoWhenTheAccountHasNoChildren() {
        synchronized (server.store) {
            // Removing the only child leaves the account empty.
            server.store.remove(server.store.objects.get(childId));
        }
        logIn();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(ChildListWidgetProvider.class, R.layout.widget_child_list);
        RemoteViewsService.RemoteViewsFactory rows = new ChildListWidgetFactory(app);
        rows.onCreate();
        rows.onDataSetChanged();
        // Lets the provider's pending update reach the widget before the empty-view text is read
        // from it.
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getCount());
        assertEquals(app.getString(R.string.widget_childList_empty_message),
                text(shadowOf(manager).getViewFor(widget), R.id.widget_child_list_empty_view_text_view));
    }

    // ---- slice ---------------------------------------------------------------------------------

    @Test
    public void theSliceListsTheChildrenWithTheirLocations() {
        server.reportPosition(childId, 52.23, 21.01, 20);
        synchronized (server.store) {
            // A second child with no reported position, expected as "Unknown location".
            server.store.addChild(server.account(MSISDN), "Ola", "600300500", "");
        }
        logIn();
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".slices/children");
        // The provider instance itself is fetched so onBindSlice can be called directly.
        MySliceProvider provider = (MySliceProvider) app.getContentResolver().acquireContentProviderClient(uri).getLocalContentProvider();
        Slice slice = provider.onBindSlice(uri);
        List<String> rows = new ArrayList<>();
        for (Object item : slice.getItems()) {
            // Each row is joined as title, ": ", subtitle to match the expected list below.
            rows.add(((ListBuilder.RowBuilder) item).title + ": " + ((ListBuilder.RowBuilder) item).subtitle);
        }
        assertEquals("[Kasia: 52.23000, 21.01000, Ola: Unknown location]", rows.toString());
    }
}
