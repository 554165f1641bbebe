/*
 * Robolectric tests of ChildActionActivity for one child of the account built by family(): the
 * info screen, the location-agreement request, and the agreement screen the map opens after a
 * shared route ends. A last test checks the name rule on the tracker-adding screens. Every test
 * logs in through the inherited AccountFlow helpers and changes Store objects inside a block
 * synchronized on server.store. The screen's state or the commands list kept on the Store.Child is
 * then checked. The agreement test listens on LocalBroadcastManager for the CHILD_GOT_LOC_AGREE
 * action to see which child ids were reported as agreed after each poll.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/** The child's action screens (her info, the agreement asked again after a shared route) and the personal tracker's name. */
@RunWith(RobolectricTestRunner.class)
public class ChildActionsJobTest extends AccountFlow {

    /** The child action screen for Kasia, as its starters open it. */
    static ChildActionActivity action(Store.Child kasia, ChildActionActivity.Action action) {
        // Puts Kasia's id and the chosen Action into the two extras, so one helper serves both the
        // INFO and the LOC_AGREEMENT tests; every test here calls it after logIn.
        return start(ChildActionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChildActionActivity.class)
                .putExtra("pl.fenlalia.gjd.IntentExtras.ID", kasia.id)
                .putExtra("pl.fenlalia.gjd.INTENT_ACTION", action));
    }

    // ---- the child's info screen --------------------------------------------------------------

    @Test
    public void theChildsInfoScreenClosesWithItsMessage() {
        // Takes whichever child comes first in the account's map; one child is all this test
        // needs.
        Store.Child kasia = family().children.values().iterator().next();
        logIn(PASSWORD);
        ChildActionActivity info = action(kasia, ChildActionActivity.Action.INFO);
        assertEquals(info.getString(R.string.activity_childAction_info_title), info.getTitle().toString());
        assertTrue(texts(info).contains(info.getString(R.string.activity_childAction_info_header, "Kasia")));
        // The button must close the screen and show the finish toast without queuing any command
        // for her, which the empty commands list confirms.
        info.findViewById(R.id.activity_child_action_button).performClick();
        assertTrue(info.isFinishing());
        assertEquals(info.getString(R.string.activity_childAction_infoAndSms_onFinish_message), ShadowToast.getTextOfLatestToast());
        assertTrue(kasia.commands.isEmpty());
    }

    // ---- the BDR agreement: a child who shared a route is asked on its own screen -------------

    @Test
    public void aChildWhoSharedARouteIsAskedForTheAgreementOnItsOwnScreen() {
        Store.Child kasia = family().children.values().iterator().next();
        // Her coordinates, route name and status 0 are set under the store's lock, like every
        // store change in these tests, and before login, so the map's first view of her is a route
        // already shared.
        synchronized (server.store) {
            kasia.lon = 21.0;
            kasia.routeName = "School";
            kasia.status = 0;
        }
        MainMapActivity map = logIn(PASSWORD);
        // her route has ended: the map says so and she may be located again
        select(map, "Kasia");
        // The finished-route message is formatted with her name and shown in a dialog when she is
        // selected.
        assertTrue(texts(dialog()).contains(map.getString(R.string.bdr_route_finished_confirmed, "Kasia")));
        assertTrue(GJDApplication.instance.getChild(kasia.id).wasSharingRoute());
        click(DialogInterface.BUTTON_POSITIVE);
        // Refreshing the map after the dialog is confirmed is what opens her agreement screen.
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        ChildActionActivity bdr = next(map, ChildActionActivity.class);
        // On this path the screen's general container is GONE, so the separate bdr button is used
        // instead of the usual action button.
        assertEquals(View.GONE, bdr.findViewById(R.id.activity_child_action_container).getVisibility());
        // Remembers how many commands she already had, so the new one is read at that index
        // whatever earlier steps queued.
        int asked = kasia.commands.size();
        bdr.findViewById(R.id.activity_child_action_bdr_button).performClick();
        until("sent", bdr::isFinishing);
        assertEquals("AGREE_REQUEST", kasia.commands.get(asked));
        // The application keeps a timestamp for her id once the request is sent; the
        // refused-request test checks that it stays null.
        assertNotNull(GJDApplication.instance.timestamps.get(kasia.id));
        back(bdr, map);
    }

    // ---- rules: the screen closes on the agreement of its own child only --------------------------

    @Test
    public void theScreenClosesWhenItsChildAgreesAndOnlyThen() {
        Store.Account account = family();
        // ola is declared here but assigned under the store's lock just below, so the lambdas
        // later read a value that is already set.
        Store.Child kasia = account.children.values().iterator().next(), ola;
        synchronized (server.store) {
            ola = server.store.addChild(account, "Ola", "600300500", "");
        }
        logIn(PASSWORD);
        // Collects the child id from each broadcast; a broadcast without the extra would add 0.
        List<Long> agreed = new ArrayList<>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                agreed.add(intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", 0));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(listener, new IntentFilter("pl.fenlalia.gjd.action.CHILD_GOT_LOC_AGREE"));
        // The screen is opened for Kasia only, so Ola's agreement must not close it.
        ChildActionActivity ask = action(kasia, ChildActionActivity.Action.LOC_AGREEMENT);
        // the map's watch of awaited children tells when the next poll shows an agreement
        ola.appActivated = true;
        poll();
        until("Ola agreed", () -> agreed.contains(ola.id));
        assertFalse(ask.isFinishing());
        kasia.appActivated = true;
        poll();
        until("Kasia agreed", () -> agreed.contains(kasia.id));
        assertTrue(ask.isFinishing());
        // Unregistering keeps the listener from outliving this test's screens.
        broadcasts.unregisterReceiver(listener);
    }

    @Test
    public void aRefusedRequestKeepsTheScreenOpenAndTheChildUnstamped() {
        Store.Child kasia = family().children.values().iterator().next();
        logIn(PASSWORD);
        ChildActionActivity ask = action(kasia, ChildActionActivity.Action.LOC_AGREEMENT);
        // she was removed from the family on another phone meanwhile
        synchronized (server.store) {
            // She is removed before the button is pressed, so the request itself meets the missing
            // child.
            server.store.remove(kasia);
        }
        ask.findViewById(R.id.activity_child_action_button).performClick();
        // The server's text reaches the dialog unchanged, and the screen stays open for another
        // try.
        assertTrue(texts(dialog()).contains("No such child"));
        assertFalse(ask.isFinishing());
        // No timestamp is kept for a request that failed.
        assertNull(GJDApplication.instance.timestamps.get(kasia.id));
    }

    // ---- rules: the personal tracker's name ------------------------------------------------------

    @Test
    public void aTrackerNameWithOtherSignsOrTooLongIsRefusedOneWithSpacesAndPolishLettersSaved() {
        Store.Account account = family();
        MainMapActivity map = logIn(PASSWORD);
        // Entering a 15-digit code on the add-device screen leads to AddTrackerActivity.
        AddDeviceActivity add = addDevice(map);
        codeEntered(add, "350000021234568");
        AddTrackerActivity tracker = next(add, AddTrackerActivity.class);
        tracker.findViewById(R.id.activity_add_tracker_instructions_forward_button).performClick();
        // Four presses of the initial forward button move the flipper to child 2, the name page.
        for (int step = 1; step <= 4; step++) {
            tracker.findViewById(R.id.activity_add_tracker_initial_forward_button).performClick();
        }
        View forward = tracker.findViewById(R.id.activity_add_tracker_name_tracker_forward_button);
        // Two refused names: one with "!" and one of 31 characters. Each gives the empty-name
        // toast and leaves the flipper on page 2.
        for (String name : new String[] {"Plecak!", "A234567890123456789012345678901"}) {
            tracker.trackerNameField.setText(name);
            forward.performClick();
            assertEquals(tracker.getString(R.string.activity_addTracker_nameTracker_emptyName), ShadowToast.getTextOfLatestToast());
            assertEquals(2, tracker.stepFlipper.getDisplayedChild());
        }
        // The tracker count stays at 1 after both refused names.
        assertEquals(1, account.trackers.size());
        // A name with a space and a Polish letter is accepted, and the flipper then moves to its
        // last page.
        tracker.trackerNameField.setText("Mój plecak");
        forward.performClick();
        until("finished page", () -> tracker.stepFlipper.getDisplayedChild() == tracker.stepFlipper.getChildCount() - 1);
        assertTrue(account.trackers.values().stream().anyMatch(t -> t.name.equals("Mój plecak")));
    }
}
