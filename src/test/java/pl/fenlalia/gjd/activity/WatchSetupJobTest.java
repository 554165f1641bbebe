/*
 * Robolectric tests for three flows that start from the logged-in map: locating a child whose
 * location agreement is missing, the watch wizard from IMEI entry through SIM choice, naming and
 * the one-time-code page, and reordering a watch's contacts by dragging. Each test seeds the test
 * server's store and changes it where the case needs it, such as a child's status or a watch's
 * contacts. It then drives the UI through views and dialogs and waits with until for the
 * asynchronous reply before asserting on both the screens and the server records. Remote config
 * defaults are set inside the tests to switch on the no-app prompt and the one-time-code page.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.ralnevio.fragment.MsisdnFragment;
import app.ralnevio.fragment.ParentNameFragment;
import app.ralnevio.fragment.SimCardIntroFragment;
import app.ralnevio.fragment.SmartWatchOtcFragment;
import app.ralnevio.fragment.WatchNameFragment;
import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd_zwd.R;

/** The child's app check before the location agreement, the watch wizard's SIM and code pages, and watch contact order. */
@RunWith(RobolectricTestRunner.class)
public class WatchSetupJobTest extends AccountFlow {

    /**
     * The IMEI typed into the add-device screen; created() finds the server's tracker by it.
     */
    static final String WATCH_IMEI = "350000017654324";

    // ---- the child's app before the location agreement ----------------------------------------

    /** The selected child is located; the server answers that she has not agreed. */
    void locate(MainMapActivity map, Store.Child kasia) {
        // The child is selected on the map before refresh, so the refresh locates her. The wait
        // ends once the server has logged the LOCATE command, not when the answer is shown, which
        // is why callers then wait with shown.
        map.showDevice(GJDApplication.instance.getChild(kasia.id));
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("located", () -> kasia.commands.contains("LOCATE"));
    }

    /** A view of a dialog that shows, once there is one. */
    static View shown(int id) {
        // Waits until some dialog carries the view id; dialogView is called again for the return,
        // because the condition's result is not kept.
        until("a dialog with " + id, () -> dialogView(id) != null);
        return dialogView(id);
    }

    @Test
    public void theAppCheckFindsTheAppInstalledAndAsksForTheLocationAgreement() {
        Store.Child kasia = family().children.values().iterator().next();
        // Status 0 without the app at login time, so the cached child starts unactivated.
        server.setChildStatus(kasia.id, 0, false);
        MainMapActivity map = logIn(PASSWORD);
        Child child = GJDApplication.instance.getChild(kasia.id);
        assertFalse(child.isAppActivated());
        // since the login the child installed the app and her status changed; an agreement still lacks
        server.setChildStatus(kasia.id, 3, true);
        locate(map, kasia);
        shown(R.id.dialog_invitation_send_again_button);
        // The object fetched before the locate now reports the app and status 3, so the app check
        // updated the cached child in place.
        assertTrue(child.isAppActivated());
        assertEquals(3, child.getStatus());
    }

    @Test
    public void aChildWithoutTheAppIsPromptedToInstallItBySms() {
        Store.Child kasia = family().children.values().iterator().next();
        server.setChildStatus(kasia.id, 0, false);
        MainMapActivity map = logIn(PASSWORD);
        // the remote config shows the no-app prompt
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(
                "MainMapActivity_getBrAppStatus_remoteConfig_dialog", "{\"show\":true}"));
        locate(map, kasia);
        shown(R.id.dialog_child_no_app_no_send_again_button).performClick();
        // The button starts an intent that wraps the SMS intent in EXTRA_INTENT. Its text carries
        // the account holder's name and the child's id.
        Intent sms = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Anna asks you to install the family locator app and accept the location agreement " + kasia.id + ".",
                sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- the watch wizard: SIM and one-time code ------------------------------------------------

    static Fragment page(RalneVioActivity wizard) {
        // The current page is the fragment at the pager's index in the wizard's page list.
        return wizard.pages.get(wizard.pager.getCurrentItem());
    }

    /** Presses the page's Next until the wizard shows another page (a page's steps take a press each; a request's reply is waited for). */
    static void nextPage(RalneVioActivity wizard, int button) {
        Fragment page = page(wizard);
        // Pages are compared by identity. The loop stops as soon as another fragment is current,
        // or after ten presses, so a page that never advances cannot hang the test.
        for (int i = 0; i < 10 && page(wizard) == page; i++) {
            page.getView().findViewById(button).performClick();
            // The !busy() part ends the wait for presses that only move a step within the same
            // page.
            until("the press answered", () -> page(wizard) != page || !busy());
        }
    }

    /** The wizard of a watch typed in by its IMEI, from the map. */
    RalneVioActivity watchWizard(MainMapActivity map) {
        // the user lets the wizard write the watch into the phone's contacts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        AddDeviceActivity add = addDevice(map);
        codeEntered(add, WATCH_IMEI);
        RalneVioActivity wizard = next(add, RalneVioActivity.class);
        // The wizard opens on the SIM info page after the IMEI; leaving it means callers start at
        // the SIM choice.
        nextPage(wizard, R.id.activity_smart_watch_info_sim_card_next_button);
        return wizard;
    }

    /** The watch the wizard created on the server, or null. */
    Store.Tracker created() {
        synchronized (server.store) {
            // Reads under the store's lock while the server may be adding the tracker; the result
            // is null until a tracker with this IMEI exists.
            return server.account(MSISDN).trackers.values().stream().filter(t -> t.imei.equals(WATCH_IMEI)).findFirst().orElse(null);
        }
    }

    /** The watch wizard from the logged-in map, with the one-time-code page on, past the SIM choice. */
    RalneVioActivity simChosen(int simRadioButton) {
        family();
        RalneVioActivity wizard = watchWizard(logIn(PASSWORD));
        // the remote config shows the one-time-code page
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ralneVio_show_oneTimeCode_flag", true));
        ((RadioButton) page(wizard).getView().findViewById(simRadioButton)).setChecked(true);
        // The flag is set before the SIM choice is left. The radio button picks the path: own SIM
        // leads to a number page, while the included SIM goes straight to naming.
        nextPage(wizard, R.id.fragment_add_smart_watch_select_sim_card_next_button);
        return wizard;
    }

    static String otcError(SmartWatchOtcFragment otc) {
        // Text of the code page's error view, which the tests poll until the server's refusal
        // shows up.
        return ((TextView) otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_error_text_view)).getText().toString();
    }

    @Test
    public void setUpAWatchOnItsOwnSimUpToTheOneTimeCode() {
        RalneVioActivity wizard = simChosen(R.id.fragment_add_smart_watch_sim_card_info_own_sim_card_radio_button);

        MsisdnFragment number = (MsisdnFragment) page(wizard);
        // Eight digits fail the number check; the nine-digit number below passes, and a
        // confirmation dialog follows.
        number.msisdnEdit.setText("60098765");
        number.getView().findViewById(R.id.activity_add_smart_watch_msisdn_forward_button).performClick();
        assertEquals(wizard.getString(R.string.global_fieldValidation_msisdnIncorrect), String.valueOf(number.msisdnLayout.getError()));
        number.msisdnEdit.setText("600987654");
        number.getView().findViewById(R.id.activity_add_smart_watch_msisdn_forward_button).performClick();
        click(DialogInterface.BUTTON_POSITIVE);

        ((WatchNameFragment) page(wizard)).nameEdit.setText("Zosia");
        nextPage(wizard, R.id.activity_add_smart_watch_name_forward_button);
        Store.Tracker[] created = new Store.Tracker[1];
        // The wait needs both creation and the name on the server. The one-element array lets the
        // lambda hand the found tracker to the asserts below.
        until("named on the server", () -> (created[0] = created()) != null && created[0].name.equals("Zosia"));
        assertEquals("600987654", created[0].msisdn);
        ((ParentNameFragment) page(wizard)).parentNameEdit.setText("Mama");
        page(wizard).getView().findViewById(R.id.activity_add_smart_watch_parent_name_forward_button).performClick();
        // The negative button of the dialog after the parent name leads on to the code page.
        click(DialogInterface.BUTTON_NEGATIVE);

        // the new watch has no package: the page asks for the code sold with it, and this server sold none
        until("the one-time-code page", () -> page(wizard) instanceof SmartWatchOtcFragment);
        SmartWatchOtcFragment otc = (SmartWatchOtcFragment) page(wizard);
        View submit = otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_next_button);
        submit.performClick();
        // An empty code is refused on the page before anything is sent.
        assertEquals(wizard.getString(R.string.fragment_add_smart_watch_one_time_code_burn_empty_code), otcError(otc));
        ((TextView) otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_edit_text)).setText("12345678");
        submit.performClick();
        // 12345678 goes to the server, and the wait is for its refusal text.
        until("refused", () -> otcError(otc).contains(wizard.getString(R.string.one_time_code_invalid_code)));
        // After the refusal the tracker stays at status 0, and the app's tracker, looked up by the
        // negative of the server id, has no access.
        assertEquals(0, created[0].status);
        assertFalse(GJDApplication.instance.getGpsTracker(-created[0].id).accessGranted());
        // a code is bought in the shop's packages page
        otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_buy_code_button).performClick();
        // The buy button opens WebActivity with the packages URL in the URL extra.
        assertEquals(wizard.getString(R.string.br_packages_url),
                next(wizard, WebActivity.class).getIntent().getStringExtra("pl.fenlalia.gjd.IntentExtras.URL"));
        wizard.onBackPressed();
        // Backing out of the wizard ends it with result code -29.
        assertEquals(-29, shadowOf(wizard).getResultCode());
    }

    @Test
    public void theIncludedSimAsksNoNumberAndFiveRefusedCodesBlockTheEntry() {
        RalneVioActivity wizard = simChosen(R.id.fragment_add_smart_watch_sim_card_info_included_sim_card_radio_button);
        // With the included SIM there is no number page, so naming follows the SIM choice
        // directly.
        assertTrue(page(wizard) instanceof WatchNameFragment);
        ((WatchNameFragment) page(wizard)).nameEdit.setText("Zosia");
        nextPage(wizard, R.id.activity_add_smart_watch_name_forward_button);
        ((ParentNameFragment) page(wizard)).parentNameEdit.setText("Mama");
        page(wizard).getView().findViewById(R.id.activity_add_smart_watch_parent_name_forward_button).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        until("the one-time-code page", () -> page(wizard) instanceof SmartWatchOtcFragment);
        SmartWatchOtcFragment otc = (SmartWatchOtcFragment) page(wizard);
        View submit = otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_next_button);
        ((TextView) otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_edit_text)).setText("12345678");
        for (int i = 1; i <= 5; i++) {
            // Refusal i of 5 fills the error format with a reason and both counts. For i = 1 to 4
            // the reason is invalid code; at i = 5 it is the blocked text with 5 and 5.
            String refused = wizard.getString(R.string.fragment_add_smart_watch_one_time_code_error,
                    wizard.getString(i < 5 ? R.string.one_time_code_invalid_code : R.string.one_time_code_user_blocked), i, 5);
            submit.performClick();
            until("refused " + i, () -> otcError(otc).equals(refused));
        }
        // After the fifth refusal, submitting is disabled and the timer view shows.
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, otc.getView().findViewById(R.id.fragment_add_smart_watch_one_time_code_error_timer_text_view).getVisibility());
    }

    // ---- watch contacts: drag to reorder -------------------------------------------------------

    /** Long press on the row, then the finger moves down over the rows below, one at a time. */
    static void drag(RecyclerView list, int from, int rows) {
        View row = row(list, from);
        // x is 10 px into the row and y is its vertical middle. Each move adds one row height plus
        // 2 px, so with 100 px rows y goes 50, 152, 254, landing just past each lower row's
        // middle.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second after ACTION_DOWN lets the long press start the drag before any move
        // arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= rows; i++) {
            row(list, from);
            // Move times from 1100 up keep every move after that second, in order.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1000 + i * 100, MotionEvent.ACTION_MOVE, x, y + i * (row.getHeight() + 2), 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y + rows * (row.getHeight() + 2), 0));
        // Lets the drop and the adapter update finish before the caller reads the list.
        ShadowLooper.idleMainLooper();
    }

    static List<String> names(List<?> contacts) {
        // Maps both the server's Store.Contact and the app's SavedContact to their names, so the
        // two lists compare as string lists.
        return contacts.stream().map(c -> c instanceof Store.Contact ? ((Store.Contact) c).name
                : ((app.model.SavedContact) c).name).collect(Collectors.toList());
    }

    @Test
    public void dragAWatchContactDownAndSaveTheNewOrder() {
        Store.Tracker watch = family().trackers.values().iterator().next();
        synchronized (server.store) {
            for (String name : new String[]{"Mama", "Tata", "Babcia"}) {
                Store.Contact c = new Store.Contact();
                c.id = server.store.newId();
                c.name = name;
                // The suffix 10 + size gives 600555610, 600555611 and 600555612 to a watch that
                // starts with no contacts, keeping the numbers distinct.
                c.phone = "6005556" + (10 + watch.contacts.size());
                watch.contacts.add(c);
            }
        }
        MainMapActivity map = logIn(PASSWORD);
        // Opens the contacts action for the watch labelled Watch Tom on the map.
        select(map, "Watch Tom", R.id.tracker_actions_contacts);
        SmartWatchContactsActivity list = next(map, SmartWatchContactsActivity.class);
        until("listed", () -> list.adapter != null && list.adapter.contacts.size() == 3);
        drag(list.recyclerView, 0, 2);
        // Dragging row 0 down two rows moves Mama to the end on screen only; the server keeps the
        // old order until the snackbar action is pressed.
        assertEquals(List.of("Tata", "Babcia", "Mama"), names(list.adapter.contacts));
        assertEquals(List.of("Mama", "Tata", "Babcia"), names(watch.contacts));
        list.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action sends the new order, and a toast then confirms the change.
        until("saved in the new order", () -> names(watch.contacts).equals(List.of("Tata", "Babcia", "Mama")));
        until("confirmed", () -> list.getString(R.string.activity_smartWatchContacts_contactChanged).equals(ShadowToast.getTextOfLatestToast()));
    }
}
