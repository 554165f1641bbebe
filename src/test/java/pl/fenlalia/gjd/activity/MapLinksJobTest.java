/*
 * Drives the app from outside the map and checks which family item the map selects or which screen
 * it opens. The entry points are links resolved through the package manager, launch intents
 * carrying extras, and a push intent handed to the running map. It also checks the tracker
 * configuration panels, the live tracking battery info shown while LiveTrackingService runs, and
 * the cap on localize shortcuts. The fields kasia and tom hold the server-side records that each
 * test edits before logging in, so the map's first load sees the edits, and later reads back
 * (commands, live, msisdn). reopen closes every tracked screen, so each intent reaches a fresh
 * SplashActivity instead of the running map.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.service.LiveTrackingService;
import pl.fenlalia.gjd_zwd.R;

/** Links, pushes and notifications that open the main map, the tracker configuration follow-up, live tracking's info. */
@RunWith(RobolectricTestRunner.class)
public class MapLinksJobTest extends AccountFlow {

    /**
     * Extra key for an item id: the notification intent carries a child's id under it, and every
     * shortcut's intent is read back through it.
     */
    static final String ID = "pl.fenlalia.gjd.IntentExtras.ID";

    /**
     * First child of the seeded family, set by located() and null before it; the assertions expect
     * this to be the child shown as Kasia.
     */
    Store.Child kasia;
    /**
     * First tracker of the same account, shown on the map as Watch Tom.
     */
    Store.Tracker tom;

    /** The family on the server, Kasia able to be located. */
    void located() {
        // Both records are taken under the store's monitor, the same lock every store edit in
        // these tests holds.
        Store.Account account = family();
        synchronized (server.store) {
            kasia = account.children.values().iterator().next();
            // Status 2 with the app activated is the locatable state here;
            // theShortcutsStopAtTheLaunchersLimit sets 3 to take her out of the shortcuts.
            kasia.status = 2;
            kasia.appActivated = true;
            tom = account.trackers.values().iterator().next();
        }
    }

    /** The map after logging in. */
    MainMapActivity map() {
        // The server records are prepared before logIn so that the map's first load already
        // carries them.
        located();
        return logIn(PASSWORD);
    }

    /** The app left, then opened again by the intent (a notification, a shortcut): its launcher screen leads to the map. */
    MainMapActivity reopen(Intent intent) {
        // toArray takes a snapshot of the tracked screens, so closing them does not disturb the
        // iteration; with none left open, the start below is a fresh launch.
        close(screens.keySet().toArray(new android.app.Activity[0]));
        // The intent goes to the launcher screen, and next waits for the MainMapActivity it
        // starts.
        MainMapActivity map = next(start(SplashActivity.class, intent), MainMapActivity.class);
        // Both names must be listed before any test reads the selection, so a still-empty map is
        // not mistaken for "nothing selected".
        until("the map lists the family", () -> texts(map).contains("Kasia") && texts(map).contains("Watch Tom"));
        return map;
    }

    /** A link opened in another app: Android hands it to the screen whose filter takes it. */
    MainMapActivity openLink(String link) {
        // ACTION_VIEW with CATEGORY_BROWSABLE is what a browser or messaging app sends for a
        // tapped link; only filters marked browsable match it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's filters; if nothing matches,
        // target is null and the next line fails with a NullPointerException.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        return reopen(view);
    }

    /**
     * Children are selected under their own id and watches under the negated tracker id, as the
     * -tom.id checks show; 0 stands for no selection.
     */
    long selected(MainMapActivity map) {
        return map.selectedItem == null ? 0 : map.selectedItem.getId();
    }

    // ---- links and intents into the map -------------------------------------------------------

    @Test
    public void theSmsMapLinkSelectsTheChildItNames() {
        map();
        // The watch reports a position first, so the map has a second located item it could pick;
        // the link must still select Kasia.
        server.reportPosition(tom.id, 52.25, 21.05, 15);
        MainMapActivity map = openLink("http://localhost/m/" + kasia.msisdn);
        until("Kasia selected", () -> selected(map) == kasia.id);
    }

    @Test
    public void theRouteLinkOpensTheWatchItsKeyNames() {
        map();
        // The watch is found by its IMEI in the key parameter, and its selection is the negated
        // tracker id.
        MainMapActivity map = openLink("http://127.0.0.1:18080/route?key=" + tom.imei);
        until("the watch selected", () -> selected(map) == -tom.id);
    }

    @Test
    public void thePushPayloadOpensTheScreenItNames() {
        map();
        // The payload is JSON naming an upsell screen; ZONE_ADD maps to PlacesActivity, as in the
        // route table of PackagesJobsTest.
        MainMapActivity map = reopen(new Intent(Intent.ACTION_MAIN).putExtra("payload", "{\"screen\":\"ZONE_ADD\"}"));
        next(map, PlacesActivity.class);
    }

    @Test
    public void thePushMessageIsShownOnTheMap() {
        MainMapActivity map = map();
        // as PushMessageService's notification opens it: the map on top gets the intent
        ActivityController<?> screen = screens.get(map);
        screen.pause();
        screen.newIntent(new Intent(map, MainMapActivity.class).setAction("pl.fenlalia.gjd.PUSH_NOTIFICATION")
                .putExtra("title", "New package").putExtra("message", "Half price this week"));
        screen.resume();
        until("the message", () -> texts(dialog()).contains("Half price this week"));
    }

    @Test
    public void aLocatingNotificationSelectsItsChildWithoutAskingAgain() {
        map();
        server.reportPosition(tom.id, 52.25, 21.05, 15);
        // The child's id plus FROM_NOTIFICATION is what a locating notification puts in its launch
        // intent.
        MainMapActivity map = reopen(new Intent(Intent.ACTION_MAIN).putExtra(ID, kasia.id)
                .putExtra("pl.fenlalia.gjd.FROM_NOTIFICATION", true));
        until("Kasia selected", () -> selected(map) == kasia.id);
        // Opening from the notification selects her without sending another LOCATE command to the
        // server.
        assertFalse(kasia.commands.contains("LOCATE"));
    }

    @Test
    public void aSearchForAChildsNameSelectsAndLocatesHer() {
        map();
        server.reportPosition(tom.id, 52.25, 21.05, 15);
        // A query extra holding a child's name both selects her and asks the server to locate her,
        // unlike the notification path above.
        MainMapActivity map = reopen(new Intent(Intent.ACTION_MAIN).putExtra("query", "Kasia"));
        until("the server asked", () -> kasia.commands.contains("LOCATE"));
        assertEquals(kasia.id, selected(map));
    }

    // ---- tracker configuration follow-up -------------------------------------------------------

    @Test
    public void aWatchInConfigurationShowsItsProgressUntilItIsFinished() {
        located();
        // configStatus 2 with 30 percent marks the watch as mid-configuration before login, so the
        // first load shows the progress dialog.
        tom.configStatus = 2;
        tom.configPercent = 30;
        MainMapActivity map = logIn(PASSWORD);
        select(map, "Watch Tom");
        until("the progress", () -> dialogView(R.id.dialog_tracker_configuration_percentage_text_view) != null);
        TextView percent = (TextView) dialogView(R.id.dialog_tracker_configuration_percentage_text_view);
        assertEquals("30%", percent.getText().toString());

        // A server-side change reaches the app only on the next poll; the TextView captured above
        // is checked again, so the dialog must update in place rather than reopen.
        tom.configPercent = 70;
        poll();
        until("the next phase", () -> "70%".equals(percent.getText().toString()));
        assertEquals(map.getString(R.string.activity_mainMap_dialog_tracker_configuration_phase4_message),
                ((TextView) dialogView(R.id.dialog_tracker_configuration_phase_description_text_view)).getText().toString());

        // the watch's first report finishes its configuration
        server.reportPosition(tom.id, 52.25, 21.05, 15);
        // After the first position report, the progress dialog is replaced by the smart watch info
        // dialog, and the percentage view no longer exists.
        poll();
        until("the finished dialog", () -> dialogView(R.id.dialog_smart_watch_info_read_manual_text_view) != null);
        assertNull(dialogView(R.id.dialog_tracker_configuration_percentage_text_view));
    }

    @Test
    public void aFailedConfigurationIsRetriedOnATypedNumber() {
        located();
        // configStatus 3 is the failed state; manualMsisdn set makes the change-number link
        // visible, while theFailedPanelsRetry leaves it unset and expects GONE.
        tom.configStatus = 3;
        tom.msisdn = "600555444";
        tom.manualMsisdn = true;
        MainMapActivity map = logIn(PASSWORD);
        select(map, "Watch Tom");
        until("the failed panel", () -> map.configurationFailedView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, map.changeNumberText.getVisibility());
        map.changeNumberText.performClick();
        find(dialog().getWindow().getDecorView(), EditText.class).setText("600555333");
        click(DialogInterface.BUTTON_POSITIVE);
        // The retry must both send CONFIGURE and store the typed number on the server.
        until("configured on the new number", () -> tom.commands.contains("CONFIGURE") && "600555333".equals(tom.msisdn));
        until("the progress", () -> dialogView(R.id.dialog_tracker_configuration_percentage_text_view) != null);
    }

    // ---- live tracking's battery info ------------------------------------------------------------

    @Test
    public void liveTrackingTellsTheBatteryAndIsSwitchedOffFromItsInfo() {
        MainMapActivity map = map();
        server.reportPosition(tom.id, 52.25, 21.05, 15);
        poll();
        select(map, "Watch Tom");
        // With the watch selected, refresh opens the localize dialog, whose live button turns live
        // tracking on at the server.
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the localize dialog", () -> dialogView(R.id.dialog_localize_live_button) != null);
        dialogView(R.id.dialog_localize_live_button).performClick();
        until("live on the server", () -> tom.live);
        // Started services sit in Robolectric's queue: the loop pops intents until it finds
        // LiveTrackingService or the queue is empty, dropping any others. A one-element array
        // holds the result because a lambda cannot assign a local.
        Intent[] service = new Intent[1];
        until("the service started", () -> {
            for (Intent i; service[0] == null && (i = shadowOf(map).getNextStartedService()) != null; ) {
                service[0] = i.getComponent().getClassName().endsWith("LiveTrackingService") ? i : null;
            }
            return service[0] != null;
        });
        // the minute the map gave the watch has passed
        GJDApplication.instance.liveTrackingExpiries.replaceAll((id, due) -> 0L);
        // Every entry in liveTrackingExpiries is first set to 0, a time long past, so no live
        // period waits out its minute. The battery level is then reported and the service is
        // created from the captured intent.
        server.reportBattery(tom.id, 35);
        services.add(Robolectric.buildService(LiveTrackingService.class, service[0]).create());
        try {
            // the service asks every 5 s
            until("the battery info", () -> dialogView(R.id.activity_mainMap_live_tracking_off_button) != null);
            // The service reads 35 from the server and the info shows it as "35%".
            assertEquals("35%", ((TextView) dialogView(R.id.activity_mainMap_live_tracking_battery_level_info_text_view)).getText().toString());
            dialogView(R.id.activity_mainMap_live_tracking_off_button).performClick();
            until("live off on the server", () -> !tom.live);
        } finally {
            // Destroying and clearing the built services in finally stops their repeated checks
            // even when an assertion above fails, so nothing runs on into later tests.
            services.forEach(s -> s.destroy());
            services.clear();
        }
    }

    // ---- rules the jobs rest on -------------------------------------------------------------------

    /** Links and payloads that name nothing known open nothing; the map frames the family as usual. */
    @Test
    public void linksNamingNothingOpenNothing() {
        // Two cases in one test: a route link without a key, then a payload naming an unknown
        // screen.
        map();
        MainMapActivity linked = openLink("http://127.0.0.1:18080/route");
        // Without a key the watch must not be selected, whatever else is.
        assertNotEquals(-tom.id, selected(linked));
        MainMapActivity map = reopen(new Intent(Intent.ACTION_MAIN).putExtra("payload", "{\"screen\":\"NO_SUCH_SCREEN\"}"));
        until("the newest located item framed", () -> selected(map) == kasia.id);
        // An unknown screen starts no activity, and the map falls back to its usual choice of
        // item.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    /** The failed panel offers no number change for the SIM sold with the watch; a retry on its number shows the progress again. */
    @Test
    public void theFailedPanelsRetry() {
        located();
        tom.configStatus = 3;
        tom.msisdn = "600555444";
        MainMapActivity map = logIn(PASSWORD);
        select(map, "Watch Tom");
        until("the failed panel", () -> map.configurationFailedView.getVisibility() == View.VISIBLE);
        // With manualMsisdn left false, the change-number link is hidden.
        assertEquals(View.GONE, map.changeNumberText.getVisibility());
        map.findViewById(R.id.activity_main_map_configuration_failed_layout_reconfigure_button).performClick();
        until("the progress", () -> dialogView(R.id.dialog_tracker_configuration_percentage_text_view) != null);
        // Reconfiguring on the same number shows the progress and keeps the watch selected.
        assertEquals(-tom.id, selected(map));
    }

    /** Each child that can be located gets a localize shortcut, up to the launcher's limit. */
    @Test
    public void theShortcutsStopAtTheLaunchersLimit() {
        located();
        // Status 3 makes Kasia unlocatable, so only the three children added below may get
        // shortcuts.
        kasia.status = 3;
        Store.Account account = kasia.account;
        synchronized (server.store) {
            for (String name : new String[]{"Ola", "Zosia", "Ania"}) {
                // Numbers are built from the name length: Ola gives 600300413, Zosia 600300415 and
                // Ania 600300414, all distinct.
                Store.Child c = server.store.addChild(account, name, "60030041" + name.length(), "");
                c.status = 2;
                c.appActivated = true;
            }
        }
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The shadow caps dynamic shortcuts at 2 per activity, below the 3 locatable children, so
        // the app must stop at the limit.
        shadowOf(shortcuts).setMaxShortcutCountPerActivity(2);
        logIn(PASSWORD);
        until("the shortcuts", () -> !shortcuts.getDynamicShortcuts().isEmpty());
        List<ShortcutInfo> list = shortcuts.getDynamicShortcuts();
        assertEquals(2, list.size());
        for (ShortcutInfo s : list) {
            assertEquals("pl.fenlalia.gjd.LOCALIZE", s.getIntent().getAction());
            // getLongExtra returns 0 when the extra is absent, which also differs from Kasia's id;
            // the check only rules out her.
            assertNotEquals(s.getShortLabel() + " cannot be located", kasia.id, s.getIntent().getLongExtra(ID, 0));
        }
    }
}
