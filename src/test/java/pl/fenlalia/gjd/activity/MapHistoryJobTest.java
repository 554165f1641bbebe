/*
 * Checks, from the main map through Robolectric, history playback and the e-mail report, an
 * alert's details opened from its history event, and the place editor's address lookup and name
 * rules. located creates the family with a first position, and kasiasDay adds points and rewrites
 * their timestamps, both before logIn so the app's first load sees them. history opens a child's
 * history and waits for the day to load. visibleMarkers and routePoints read the map's shapes to
 * follow playback, and newPlace sets the editor's geocoder results before refusing the location
 * permission.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.mypackages.PlaceSetLocationFragment;
import backend.Store;
import pl.fenlalia.gjd_zwd.R;

/** Map jobs of the history, the alert details and the place editor, from the main map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapHistoryJobTest extends AccountFlow {

    /**
     * Both fields are set by located and read by the tests after it.
     */
    Store.Account account;
    Store.Child kasia;

    /** The family, Kasia located at 52.2, 21.0 (her points reach minutes back: not across midnight). */
    void located() {
        // Waits until 00:06 so that points dated up to five minutes back still fall on today;
        // otherwise history would load them under yesterday and find fewer items.
        while (java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 6))) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Rethrown unchecked so located needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        account = family();
        kasia = account.children.values().iterator().next();
        // This first report becomes history item 0 at 52.2, 21.0 with accuracy 30, which the alert
        // details show as within 30 m.
        server.reportPosition(kasia.id, 52.2, 21.0, 30);
    }

    /** Kasia's day: her points 10 s apart, further north each (history is paid: the account has the package). */
    MainMapActivity kasiasDay(int points) {
        located();
        account.mask = 1;
        long now = System.currentTimeMillis();
        for (int i = 1; i < points; i++) {
            // Each added point lies 0.01° further north: with 3 points, 52.21 and 52.22 follow
            // 52.2.
            server.reportPosition(kasia.id, 52.2 + i / 100.0, 21.0, 30);
        }
        synchronized (server.store) {
            for (int i = 0; i < points; i++) {
                // The last point is dated now and each earlier one 10 s before it, so 3 points get
                // now − 20000, now − 10000 and now; this expects the history list to hold exactly
                // these points in report order.
                kasia.history.get(i).timestamp = now - (points - 1 - i) * 10000L;
            }
        }
        return logIn(PASSWORD);
    }

    /** Kasia's history, opened from the map's header, once the day has loaded and its last point is selected. */
    static HistoryActivity history(MainMapActivity map, int points) {
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_history_button).performClick();
        HistoryActivity history = next(map, HistoryActivity.class);
        // With no points there is nothing to select, so only the empty list is awaited.
        until("the day", () -> history.history != null && history.history.items.size() == points
                && (points == 0 || history.selectedPoint != null));
        return history;
    }

    /** The markers the map shows (the Maps stand-in keeps the flag without a getter). */
    static int visibleMarkers(GoogleMap map) throws ReflectiveOperationException {
        // The field is read by reflection; renaming it in Marker would make getDeclaredField
        // throw.
        Field visible = Marker.class.getDeclaredField("visible");
        visible.setAccessible(true);
        int n = 0;
        for (Marker m : shapes(map, Marker.class)) {
            n += visible.getBoolean(m) ? 1 : 0;
        }
        return n;
    }

    static int routePoints(GoogleMap map) {
        List<Polyline> lines = shapes(map, Polyline.class);
        // Fails unless exactly one polyline is drawn, so the count is that of the single route.
        assertEquals(1, lines.size());
        return lines.get(0).getPoints().size();
    }

    /** The report dialog from the history's menu, the address typed, sent. */
    static void sendReport(HistoryActivity history, String email) {
        shadowOf(history).clickMenuItem(R.id.sendReport);
        ((EditText) dialog().findViewById(R.id.dialog_send_report_email_text_view)).setText(email);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /** The place editor of a new place, from the drawer's places; its geocoder finds these lines; the user refuses the location. */
    static PlaceSetLocationFragment newPlace(MainMapActivity map, String... address) {
        // Drawer item 1 opens the places list; performItemClick takes the child view, the position
        // and an id.
        map.drawerList.performItemClick(map.drawerList.getChildAt(1), 1, 1);
        PlacesActivity places = next(map, PlacesActivity.class);
        places.findViewById(R.id.activity_places_add_button).performClick();
        // A one-element array lets the lambda store the fragment it finds.
        PlaceSetLocationFragment[] editor = new PlaceSetLocationFragment[1];
        until("the editor's map", () -> (editor[0] = (PlaceSetLocationFragment) places.getSupportFragmentManager()
                .findFragmentById(R.id.activity_places_fragment_container)) != null && editor[0].position != null);
        List<Address> found = new ArrayList<>();
        // With no lines the geocoder returns an empty list; otherwise one Address carries the
        // lines at indexes 0, 1, 2 in order.
        if (address.length > 0) {
            found.add(new Address(Locale.ROOT));
            for (int i = 0; i < address.length; i++) {
                found.get(0).setAddressLine(i, address[i]);
            }
        }
        // Set before the permission answer, so any lookup that follows it reads this list.
        shadowOf(editor[0].geocoder).setFromLocation(found);
        // refused: the map frames the family
        places.onRequestPermissionsResult(shadowOf(places).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        return editor[0];
    }

    // ---- history: playback and the e-mail report ------------------------------------------

    @Test
    public void theDayPlaysBackPointByPointAndIsMailedAsAReport() throws Exception {
        HistoryActivity history = history(kasiasDay(3), 3);
        GoogleMap g = history.mapController.googleMap;
        // Route lines are switched on before playing, so the polyline exists for routePoints.
        history.polylinesButton.performClick();
        history.playButton.performClick();
        // from the first point: the later ones and their part of the route are hidden
        assertTrue(history.playing);
        assertEquals(history.history.items.get(0), history.selectedPoint);
        assertEquals(1, visibleMarkers(g));
        // At the first point only one marker and a one-point route are shown; each step adds one
        // of each.
        assertEquals(1, routePoints(g));
        until("the second point", () -> history.selectedPoint == history.history.items.get(1));
        assertEquals(2, visibleMarkers(g));
        assertEquals(2, routePoints(g));
        until("played to the end", () -> !history.playing);
        assertEquals(history.history.items.get(2), history.selectedPoint);
        assertEquals(3, visibleMarkers(g));
        assertEquals(3, routePoints(g));

        assertTrue(history.sendReportMenuItem.isVisible());
        sendReport(history, "anna@example.com");
        until("the report on the server", () -> account.reports.size() == 1);
        // The server records the address, a title with name and phone, the child and the point
        // count, joined by " | ".
        assertEquals("anna@example.com | History of Kasia (600300400) | Kasia | 3 points", account.reports.get(0));
        until("the toast", () -> history.getString(R.string.activity_history_report_success_message_p1, "anna@example.com")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- an alert's details, from its event in the history ----------------------------------

    @Test
    public void anAlertsDetailsNameItsPlaceTimeNotifiedPersonsAndLeadThere() {
        located();
        account.mask = 1;
        // The alert adds history item 1 after the located position; item 0 is then moved 5 minutes
        // back and item 1 three minutes back.
        server.raiseAlert(kasia.id, 1);
        synchronized (server.store) {
            // seen five minutes ago, the SOS three minutes ago
            kasia.history.get(0).timestamp -= 5 * 60000L;
            kasia.history.get(1).timestamp -= 3 * 60000L;
            Store.Person ewa = new Store.Person();
            ewa.id = server.store.newId();
            ewa.type = 1;
            ewa.first = "Ewa";
            ewa.last = "Nowak";
            ewa.phone = "600111222";
            kasia.persons.add(ewa);
        }
        HistoryActivity history = history(logIn(PASSWORD), 2);
        assertEquals(View.VISIBLE, history.eventLayout.getVisibility());
        history.eventDetailsButton.performClick();
        HistoryItemDetailsActivity details = next(history, HistoryItemDetailsActivity.class);
        until("the details", () -> details.notification != null);
        assertEquals("52.20000, 21.00000", details.addressText.getText().toString());
        // The age comes from the alert's point, three minutes, and the accuracy from the 30 m
        // reported in located.
        assertEquals(" within 30 m - 3 minutes ago", details.accuracyAndDateText.getText().toString());
        String persons = texts(details.notifiedPersonsList);
        assertTrue(persons, persons.contains("Ewa Nowak\n") && persons.contains("(600111222)\n"));

        assertTrue(details.menu.findItem(R.id.show_directions).isVisible());
        shadowOf(details).clickMenuItem(R.id.show_directions);
        Intent navigation = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Locale.US keeps the decimal point a dot in the expected URI whatever the default locale
        // is.
        assertEquals(String.format(Locale.US, "google.navigation:q=%f,%f", 52.2, 21.0), navigation.getDataString());
    }

    // ---- a place's point: its address ------------------------------------------------------

    @Test
    public void aNewPlaceShowsTheAddressOfItsPoint() {
        located();
        PlaceSetLocationFragment editor = newPlace(logIn(PASSWORD), "ul. Polna 1", "00-001 Warszawa", "Polska");
        // The geocoder's lines are joined with ", " in their order.
        until("the address", () -> "ul. Polna 1, 00-001 Warszawa, Polska".equals(editor.locationEdit.getText().toString()));
        assertTrue(at(editor.position.toLatLng(), 52.2, 21.0));
    }

    // ---- rules the jobs rest on -----------------------------------------------------------------

    /** A day without points offers no report; an address that is no e-mail address sends none. */
    @Test
    public void theReportNeedsPointsAndAnEmailAddress() {
        // One point is enough to show the report item, so the malformed address is the only reason
        // no report is sent.
        HistoryActivity history = history(kasiasDay(1), 1);
        sendReport(history, "anna.example.com");
        assertEquals(history.getString(R.string.activity_history_sendReport_malformedEmail), ShadowToast.getTextOfLatestToast());
        // Yesterday has no points because every point was dated today.
        history.findViewById(R.id.activity_history_previous_day_button).performClick();
        until("yesterday, empty", () -> history.history.items.isEmpty());
        assertFalse(history.sendReportMenuItem.isVisible());
        // Neither attempt reached the server.
        assertTrue(account.reports.isEmpty());
    }

    /** A place needs a name of letters, digits and inner spaces; a point without an address says so. */
    @Test
    public void placeNamesAndAddressesThatAreRefused() {
        located();
        PlaceSetLocationFragment editor = newPlace(logIn(PASSWORD));
        // An empty geocoder result gives a toast and leaves the address field empty.
        until("no address", () -> editor.getString(R.string.activity_places_setLocation_geocoderReturnedEmpty_message)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", editor.locationEdit.getText().toString());

        // An empty name, a leading space and a punctuation mark are each refused, each with its
        // own message.
        String[][] refused = {{"", editor.getString(R.string.activity_places_setLocation_placeName_empty)},
                {" Park", editor.getString(R.string.activity_places_setLocation_placeNameMalformed)},
                {"Park!", editor.getString(R.string.activity_places_setLocation_placeNameMalformed)}};
        for (String[] name : refused) {
            editor.placeNameEdit.setText(name[0]);
            editor.getView().findViewById(R.id.activity_place_set_location_save_button).performClick();
            // The typed name is the assertion message, so a failure shows which input was let
            // through.
            assertEquals(name[0], name[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(account.places.isEmpty());
    }
}
