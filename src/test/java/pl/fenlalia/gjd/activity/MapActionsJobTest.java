/*
 * Tests the main map's actions from a logged-in state: the drawer items of a watch and a band, the
 * header buttons, the child's popup menu, the location-agreement dialogs, place onboarding, tips,
 * the accuracy upsell, the remote-config form and the game and operator links. locatedFamily gives
 * the family's child and watch positions and brings the watch online, and settled waits until the
 * map has a Google map and a selected item. opened, walk and popup turn a tap into a comparable
 * string: the class name of the started screen, or the intent's action and data. invited brings
 * Kasia to the point where her invitation was already sent, and several tests start from that
 * state. Tests change store objects directly and then make the map read them, by refreshing,
 * polling or pausing and resuming the screen.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.ui.handlers.PulseCheckFragment;
import backend.Store;
import pl.fenlalia.gjd_zwd.R;

/** The map's item actions and its dialogs, each from the main map reached by logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActionsJobTest extends AccountFlow {

    /**
     * Filled by locatedFamily, invited or the test itself; only the tests that set them use them.
     */
    Store.Account account;
    Store.Child kasia;
    Store.Tracker tom;

    /** The family of AccountFlow, both located, the watch online. */
    MainMapActivity located() {
        // The positions have to be reported before login, so the map can select a located item as
        // soon as it loads.
        locatedFamily();
        return settled(logIn(PASSWORD));
    }

    /** The map once it has selected the newest located item. */
    static MainMapActivity settled(MainMapActivity map) {
        // Both the Google map and a selected item are needed before tests can tap anything that
        // acts on the selection.
        until("the newest item selected", () -> map.mapController.googleMap != null && map.selectedItem != null);
        return map;
    }

    void locatedFamily() {
        account = family();
        // The family's first child and first tracker are taken as Kasia and Tom.
        kasia = account.children.values().iterator().next();
        tom = account.trackers.values().iterator().next();
        // Tom is marked online and given a number; the header call button later dials exactly
        // 600555444.
        tom.online = true;
        tom.msisdn = "600555444";
        // Kasia's 52.20, 21.00 comes back in the navigation link as "52.2,21.0", because doubles
        // print without trailing zeros.
        server.reportPosition(kasia.id, 52.20, 21.00, 30);
        server.reportPosition(tom.id, 52.25, 21.05, 15);
    }

    /** The screen the map started last (its class name, or the intent's action and data). */
    static String opened(MainMapActivity map) {
        Intent next = started(map);
        // An explicit intent gives its class name; otherwise action and data are joined with a
        // space, for example "android.intent.action.DIAL tel:600555444".
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    // ---- item actions ------------------------------------------------------------------------

    @Test
    public void everyDrawerItemOfAWatchAndABandOpensItsScreenOrAsksTheServer() {
        locatedFamily();
        Store.Tracker band;
        synchronized (server.store) {
            // A second tracker of a different type joins the family, so that drawer items shown
            // for only one kind of tracker can also be reached.
            band = server.store.addTracker(account, "350000031234567", 3, "white");
            band.name = "Band Ola";
        }
        // The band needs a position of its own, or it could not be selected on the map.
        server.reportPosition(band.id, 52.30, 21.10, 20);
        MainMapActivity map = settled(logIn(PASSWORD));
        // Maps each drawer item to the screen it must start; items not listed here, such as
        // ringing or switching off, are tested separately.
        Map<Integer, Class<?>> expected = new HashMap<>();
        expected.put(R.id.tracker_actions_add_place, PlacesActivity.class);
        expected.put(R.id.tracker_actions_alarm, SmartWatchAlarmActivity.class);
        expected.put(R.id.tracker_actions_block_calls, BlockCallsActivity.class);
        expected.put(R.id.tracker_actions_chat, ChatActivity.class);
        expected.put(R.id.tracker_actions_contacts, SmartWatchContactsActivity.class);
        expected.put(R.id.tracker_actions_health_card, HealthCardActivity.class);
        expected.put(R.id.tracker_actions_localization_settings, TrackerLocalizationSettingsActivity.class);
        expected.put(R.id.tracker_actions_manual, WebActivity.class);
        expected.put(R.id.tracker_actions_medicines_reminder, MedicinesReminderActivity.class);
        expected.put(R.id.tracker_actions_monitor, MonitorInfoActivity.class);
        expected.put(R.id.tracker_actions_pedometer, PedometerActivity.class);
        // Collects every item actually tapped on either tracker; the check after the loop then
        // requires each expected item to be visible on at least one of them.
        Set<Integer> walked = new HashSet<>();
        for (String name : new String[]{"Band Ola", "Watch Tom"}) {
            select(map, name);
            Store.Tracker tracker = name.equals("Watch Tom") ? tom : band;
            // Checks that select really moved the selection to the named tracker before its items
            // are tapped.
            assertEquals(name, map.selectedItem.getName());
            assertEquals(DeviceEditActivity.class.getName(), walk(map, R.id.localizable_actions_edit));
            String navigation = walk(map, R.id.localizable_actions_navigation);
            // The navigation link is built from the selected tracker's own latitude and longitude
            // as stored on the server.
            assertEquals("android.intent.action.VIEW http://maps.google.com/maps?daddr=" + tracker.lat + "," + tracker.lon, navigation);
            for (int i = 0; i < map.navigationView.getMenu().size(); i++) {
                MenuItem item = map.navigationView.getMenu().getItem(i);
                // Hidden items are skipped, so one tracker's missing items do not fail the loop;
                // the set comparison afterwards catches any item that neither tracker showed.
                if (item.isVisible() && expected.containsKey(item.getItemId())) {
                    assertEquals(expected.get(item.getItemId()).getName(), walk(map, item.getItemId()));
                    walked.add(item.getItemId());
                }
            }
        }
        // the health card and the medicines are the band's, the rest the watch's
        assertEquals(expected.keySet(), walked);

        // asking the watch to ring, and switching it off, go to the watch
        map.navigationView.getMenu().performIdentifierAction(R.id.tracker_actions_find_watch, 0);
        // Ringing the watch first asks for confirmation; the positive button sends the command.
        click(DialogInterface.BUTTON_POSITIVE);
        // The server records the commands the map sends, which is how the test sees that the tap
        // got through.
        until("the watch rings", () -> tom.commands.contains("FORWARD"));
        map.navigationView.getMenu().performIdentifierAction(R.id.tracker_actions_switch_off, 0);
        // Nothing is confirmed for switching off; the server must both record "OFF" and mark Tom
        // offline.
        until("the watch is off", () -> tom.commands.contains("OFF") && !tom.online);
    }

    /** Taps a drawer item of the selected tracker; what it started. */
    static String walk(MainMapActivity map, int id) {
        MenuItem item = map.navigationView.getMenu().findItem(id);
        // The item's resource entry name is the failure message, so a failing run names the hidden
        // or disabled item.
        assertTrue(map.getResources().getResourceEntryName(id), item.isVisible() && item.isEnabled());
        map.navigationView.getMenu().performIdentifierAction(id, 0);
        return opened(map);
    }

    @Test
    public void theHeaderButtonsAndTheChildsMenuOpenTheirScreens() {
        MainMapActivity map = located();
        select(map, "Watch Tom");
        map.findViewById(R.id.activity_main_map_call_button).performClick();
        assertEquals("android.intent.action.DIAL tel:600555444", opened(map));
        map.findViewById(R.id.activity_main_map_pulse_button).performClick();
        // The pulse check opens as a fragment in the map's full-screen container, not as a
        // separate activity.
        until("the pulse screen", () -> map.getSupportFragmentManager().findFragmentById(R.id.activity_main_map_fullscreen_fragment_container)
                instanceof PulseCheckFragment);
        // Back should remove the fragment again while the map itself stays open.
        map.onBackPressed();
        until("the pulse screen closed", () -> map.getSupportFragmentManager().findFragmentById(R.id.activity_main_map_fullscreen_fragment_container) == null);

        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_add_place_button).performClick();
        assertEquals(PlacesActivity.class.getName(), opened(map));
        // Kasia's popup items are reached through the more button, not through the drawer used for
        // trackers.
        popup(map, R.id.child_actions_upgrade_localization);
        assertEquals(LocalizationInfoActivity.class.getName(), opened(map));
        popup(map, R.id.localizable_actions_edit);
        assertEquals(ChildEditActivity.class.getName(), opened(map));
        popup(map, R.id.localizable_actions_navigation);
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?daddr=52.2,21.0", opened(map));
    }

    /** Opens the child's menu ("more") and taps the item, which must be shown. */
    static void popup(MainMapActivity map, int id) {
        map.findViewById(R.id.activity_main_map_more_button).performClick();
        // Takes the newest popup window, which is the menu the more button just opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches rows by menu item id, not by position, so changing the menu's order does not
            // break the test.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
                // The looper is idled so the click's work has run before the caller checks what
                // was started.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row has the id, for example when the item is hidden for this child.
        throw new AssertionError("no item " + map.getResources().getResourceEntryName(id));
    }

    // ---- the location agreement --------------------------------------------------------------

    @Test
    public void aChildWithoutTheAgreementIsInvitedAgain() {
        invited();
        // Once the invitation has been sent again, the send-again button no longer appears.
        assertNull(dialogView(R.id.dialog_invitation_send_again_button));
    }

    @Test
    public void theChildsConsentIsAnnounced() {
        account = family();
        kasia = account.children.values().iterator().next();
        MainMapActivity map = logIn(PASSWORD);
        Map<String, Object> config = new HashMap<>();
        // The value is JSON; %s stands for the child's name, so Kasia turns it into "Kasia can be
        // located now".
        config.put("MainMapActivity_gotLocAgreement_remoteConfig_dialog", "{\"show\": true, \"message\": \"%s can be located now\"}");
        // The defaults are set after login, so the map must read the config at the moment it
        // announces the consent, not when it starts.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // her phone runs the app now: the next poll tells, and the map's watch of awaited children announces it
        kasia.appActivated = true;
        poll();
        until("the consent", () -> shown().contains("Kasia can be located now"));
    }

    /** The texts of the dialogs on screen. */
    static String shown() {
        StringBuilder sb = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and later closed add nothing, so only what is on screen now
            // is matched.
            sb.append(d.isShowing() ? texts(d) : "");
        }
        return sb.toString();
    }

    /** Kasia has not agreed to be located: locating her asks her again; the second time says it was sent. */
    MainMapActivity invited() {
        account = family();
        kasia = account.children.values().iterator().next();
        // Status 0 is the state the refresh button treats as not yet agreed, so it offers to send
        // the invitation again.
        kasia.status = 0;
        MainMapActivity map = logIn(PASSWORD);
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("asked to send again", () -> dialogView(R.id.dialog_invitation_send_again_button) != null);
        // The command count before the tap lets the test check that sending again made the server
        // send something to Kasia.
        int asked = kasia.commands.size();
        dialogView(R.id.dialog_invitation_send_again_button).performClick();
        // The server's answer shows in a dialog that names Kasia; its positive button closes it.
        until("the server's answer", () -> texts(dialog()).contains("Kasia"));
        assertTrue(kasia.commands.size() > asked);
        click(DialogInterface.BUTTON_POSITIVE);
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        // The second refresh finds the invitation already sent and shows the sent-info dialog
        // instead.
        until("the invitation was sent", () -> dialogView(R.id.dialog_invitation_sent_info_button) != null);
        return map;
    }

    // ---- place onboarding, the first place, the welcome tour -------------------------------

    @Test
    public void aNewChildsInvitationLeadsToTheFirstPlaceAndTheWelcomeTour() {
        account = family();
        MainMapActivity map = logIn(PASSWORD);
        // The first row of the drawer's list starts adding a child through the contacts list.
        map.drawerList.performItemClick(map.drawerList.getChildAt(0), 0, 0);
        ContactsListActivity contacts = next(map, ContactsListActivity.class);
        contacts.startManualEntry();
        ChildEditActivity edit = next(contacts, ChildEditActivity.class);
        edit.nameEditText.setText("Ola");
        edit.msisdnEditText.setText("600111222");
        edit.saveButton.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // pendingChildId is only set once the server has saved Ola.
        until("Ola saved", () -> edit.pendingChildId != null);
        Intent sms = shadowOf(edit).getNextStartedActivity();
        // The started intent is taken to be the SMS invitation; answering it with RESULT_OK and no
        // data lets the edit screen go on.
        shadowOf(edit).receiveResult(sms, Activity.RESULT_OK, null);
        back(edit, contacts);
        // Both screens are closed, so the map resumes and reloads its list of children.
        back(contacts, map);
        until("Ola on the map", () -> texts(map.childrenList).contains("Ola"));

        // she has not agreed yet: locating her tells the invitation was just sent
        Store.Child ola = account.children.values().stream().filter(c -> c.name.equals("Ola")).findFirst().get();
        // Ola is put into the not-yet-agreed state, so refreshing her leads to the invitation
        // dialogs.
        ola.status = 0;
        select(map, "Ola");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the invitation was sent", () -> dialogView(R.id.dialog_invitation_sent_info_button) != null);
        dialogView(R.id.dialog_invitation_sent_info_button).performClick();
        until("the place onboarding", () -> dialogView(R.id.dialog_add_to_map_add_button) != null);
        dialogView(R.id.dialog_add_to_map_add_button).performClick();

        PlacesActivity places = next(map, PlacesActivity.class);
        app.mypackages.PlaceSetLocationFragment editor = (app.mypackages.PlaceSetLocationFragment)
                places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container);
        // The place is only saved once the editor has a position; saving earlier would have no
        // point to store.
        until("the editor's map", () -> editor.position != null);
        editor.placeNameEdit.setText("School");
        places.findViewById(R.id.activity_place_set_location_save_button).performClick();
        until("saved on the server", () -> account.places.size() == 1);
        // The place's child rows appear only after the server has saved the place.
        until("the place's children", () -> places.findViewById(R.id.place_child_item_notify_me_when_enters_check_box) != null);
        places.findViewById(R.id.place_child_item_notify_me_when_enters_check_box).performClick();
        places.findViewById(R.id.activity_place_set_events_save_button).performClick();
        back(places, map);
        // Returning to the map after the first place shows a dialog that names that place.
        until("the first place dialog", () -> dialogView(R.id.add_first_place_dialog_ok_button) != null);
        String text = texts(dialogView(R.id.add_first_place_dialog_text_view));
        assertTrue(text, text.contains("School"));

        // after a child added here, the tour of how the map locates follows
        dialogView(R.id.add_first_place_dialog_ok_button).performClick();
        until("the welcome tour", () -> dialogView(R.id.dialog_how_we_localize_video_button) != null);
    }

    // ---- tips and the accuracy upsell -------------------------------------------------------

    @Test
    public void aTipAndTheAccuracyUpsellOpenTheirInfoScreens() {
        locatedFamily();
        // Kasia's status, app flag and tip are set together so that refreshing her brings up the
        // tip.
        kasia.status = 2;
        kasia.appActivated = true;
        kasia.tip = 1L;
        MainMapActivity map = settled(logIn(PASSWORD));
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the tip", () -> map.tipView.getVisibility() == View.VISIBLE);
        String tip = texts(map.tipView);
        assertTrue(tip, tip.contains("Tip") && tip.contains("Where is Kasia?"));
        map.tipActionButton.performClick();
        InfoScreenActivity info = next(map, InfoScreenActivity.class);
        assertTrue(texts(info), texts(info).contains("Premium function"));
        // The info screen is closed, so the map is in front again for the watch's part of the
        // test.
        close(info);

        // the watch's position could be better: the snackbar offers it
        tom.upsell = 112L;
        select(map, "Watch Tom");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the localize dialog", () -> dialogView(R.id.dialog_localize_once_button) != null);
        dialogView(R.id.dialog_localize_once_button).performClick();
        // The snackbar may still be queued when the condition is first met, which the check allows
        // for.
        until("the accuracy snackbar", () -> map.accuracySnackbar != null && map.accuracySnackbar.isShownOrQueued());
        map.accuracySnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        InfoScreenActivity upsell = next(map, InfoScreenActivity.class);
        assertTrue(texts(upsell), texts(upsell).contains("Premium function"));
    }

    // ---- the remote form --------------------------------------------------------------------

    @Test
    public void theRemoteFormOpensItsPageOnce() {
        MainMapActivity map = located();
        Map<String, Object> config = new HashMap<>();
        config.put("show_form", true);
        // "ALL" sends the form to every family, so the located family qualifies.
        config.put("form_access", "ALL");
        config.put("form_link", "http://127.0.0.1:18080/web/form");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        // Pausing and resuming the map makes it check the form config again.
        screens.get(map).pause().resume();
        until("the form dialog", () -> dialogView(R.id.activity_mainMap_form_dialog_show_form_button) != null);
        dialogView(R.id.activity_mainMap_form_dialog_show_form_button).performClick();
        RwdLsActivity form = next(map, RwdLsActivity.class);
        // The form screen loads exactly the configured link in its web view.
        assertEquals("http://127.0.0.1:18080/web/form", shadowOf(form.webView).getLastLoadedUrl());
        close(form);
        // shown once: the next return to the map asks no more
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        screens.get(map).pause().resume();
        // Idling the looper lets any delayed dialog appear before the null check.
        ShadowLooper.idleMainLooper();
        assertNull(dialogView(R.id.activity_mainMap_form_dialog_show_form_button));
    }

    // ---- the game and the operator's logo ---------------------------------------------------

    @Test
    public void theGameAndTheOperatorsLogoOpenTheirPages() {
        // The operator is set before login; the logo's link uses its name in lower case, "play".
        server.setOperator(MSISDN, "PLAY");
        MainMapActivity map = located();
        map.gameButton.performClick();
        WebActivity game = next(map, WebActivity.class);
        String url = shadowOf(game.webView).getLastLoadedUrl();
        // The game link carries the logged-in user's name as its first query parameter; anything
        // after the "&" is not checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/game?user=" + pl.fenlalia.gjd.GJDApplication.instance2.getUserName() + "&"));
        map.operatorLogoView.performClick();
        assertEquals("android.intent.action.VIEW http://127.0.0.1:18080/web/operator/play", opened(map));
    }

    // ---- rules the jobs rest on -----------------------------------------------------------------

    /** Skipping the place onboarding leaves it to be offered the next time; adding ends it. */
    @Test
    public void aSkippedPlaceOnboardingIsOfferedAgain() {
        MainMapActivity map = invited();
        dialogView(R.id.dialog_invitation_sent_info_button).performClick();
        until("the place onboarding", () -> dialogView(R.id.dialog_add_to_map_skip_button) != null);
        // Skipping must close the onboarding without ending it.
        dialogView(R.id.dialog_add_to_map_skip_button).performClick();
        until("the place onboarding closed", () -> dialogView(R.id.dialog_add_to_map_skip_button) == null);
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the invitation was sent", () -> dialogView(R.id.dialog_invitation_sent_info_button) != null);
        dialogView(R.id.dialog_invitation_sent_info_button).performClick();
        until("the place onboarding again", () -> dialogView(R.id.dialog_add_to_map_add_button) != null);
        // Adding is what ends the onboarding: after the places screen closes, the same steps no
        // longer show it.
        dialogView(R.id.dialog_add_to_map_add_button).performClick();
        close(next(map, PlacesActivity.class));
        // Kasia is selected again before refreshing, so the last refresh acts on her.
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the invitation was sent", () -> dialogView(R.id.dialog_invitation_sent_info_button) != null);
        dialogView(R.id.dialog_invitation_sent_info_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialogView(R.id.dialog_add_to_map_add_button));
    }

    /** The form goes to every family, or only to those with trackers alone, or with children alone. */
    @Test
    public void theFormGoesOnlyToTheFamiliesItNames() {
        MainMapActivity map = located();
        // The located family has both a child and a tracker, so neither access value matches it
        // and no dialog may appear for either.
        for (String access : new String[]{"GPS_DEVICES_ONLY", "CHILD_ONLY"}) {
            Map<String, Object> config = new HashMap<>();
            config.put("show_form", true);
            config.put("form_access", access);
            config.put("form_link", "http://127.0.0.1:18080/web/form");
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
            screens.get(map).pause().resume();
            ShadowLooper.idleMainLooper();
            assertNull(access, dialogView(R.id.activity_mainMap_form_dialog_show_form_button));
        }
    }
}
