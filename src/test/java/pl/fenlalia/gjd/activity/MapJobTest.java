/*
 * Robolectric tests that drive the app's map screens against an in-process server, from auto-login
 * through locating, live tracking, history, alerts, places, sharing and settings. The helpers
 * child, tracker and place seed records in the shared server store under its lock. logIn then
 * starts the splash screen with the installation id and waits until the main map has settled. Each
 * test clicks through the screens and checks either the shapes on the GoogleMap, found by their
 * coordinates, or the fields the server wrote back into the store. The account field is replaced
 * on every server start, so the helpers and the assertions always work on the current account.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import pl.fenlalia.gjd.beans.Place;
import pl.fenlalia.gjd_zwd.R;

/** The map jobs, from the main map reached by logging in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobTest extends AccountFlow {

    /**
     * The installation id put on the account in startServer and sent again by logIn; the splash
     * screen's auto-login only reaches this account because the two values are the same.
     */
    static final String INSTALL = "map-job-install";
    /**
     * Recreated by every startServer call; the seed helpers and most assertions read its children,
     * trackers, places and shares.
     */
    Store.Account account;

    /**
     * The base start runs first so that server exists before the account is added to it; the
     * account then lists INSTALL among its installation ids, which the auto-login needs.
     */
    @Override
    public void startServer() {
        super.startServer();
        account = server.addAccount("600700800", "Secret123", "Anna");
        account.installIds.add(INSTALL);
    }

    // ---- set-up: the family on the server, the login, the map ---------------------------------

    Store.Child child(String name, Double lat, double lon, int accuracy) {
        // Adds an activated child with status 2, and reports a position only when lat is not null.
        // The phone number ends in 10 plus the current child count, so the first child gets
        // 600300410 and the second 600300411, which keeps the numbers distinct.
        Store.Child c;
        // The store is shared with the server, so the record is created and changed under the
        // store's lock.
        synchronized (server.store) {
            c = server.store.addChild(account, name, "6003004" + (10 + account.children.size()), "");
            c.status = 2;
            c.appActivated = true;
        }
        // A null lat leaves the child with no position at all, which the locate tests need; lon
        // and accuracy are then ignored.
        if (lat != null) {
            server.reportPosition(c.id, lat, lon, accuracy);
        }
        return c;
    }

    /**
     * Adds a tracker, always with a position. Its number is 35000001 followed by 1000000 plus the
     * tracker count, so the first tracker gets 350000011000000.
     */
    Store.Tracker tracker(String name, double lat, double lon, int accuracy) {
        Store.Tracker t;
        synchronized (server.store) {
            t = server.store.addTracker(account, "35000001" + (1000000 + account.trackers.size()), 1, "pink");
            t.name = name;
        }
        // The position is reported after the lock is released, as child() also does.
        server.reportPosition(t.id, lat, lon, accuracy);
        return t;
    }

    /**
     * Builds the place record by hand with a fresh store id and category 1. It is put both in the
     * account's places and in the store-wide places map, so a lookup by account and a lookup by id
     * both find it.
     */
    Store.Place place(String name, double lat, double lon, int radius) {
        synchronized (server.store) {
            Store.Place p = new Store.Place();
            p.id = server.store.newId();
            p.account = account;
            p.name = name;
            p.lat = lat;
            p.lon = lon;
            p.radius = radius;
            p.category = 1;
            account.places.put(p.id, p);
            server.store.places.put(p.id, p);
            return p;
        }
    }

    /** Auto-login with the installation id, as the next start of the app does; the main map. */
    @Override
    public MainMapActivity logIn() {
        // A plain MAIN intent, as the launcher sends it.
        return logIn(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The installation-id extra is added to whatever intent is passed in, so deep-link intents
     * keep their own action and extras.
     */
    MainMapActivity logIn(Intent intent) {
        SplashActivity splash = start(SplashActivity.class, intent.putExtra("LOG_IN_WITH_INSTALLATION_ID", INSTALL));
        MainMapActivity map = next(splash, MainMapActivity.class);
        // settled: the newest located child or tracker is selected once the markers are in
        boolean located = account.children.values().stream().anyMatch(c -> c.lat != null) || !account.trackers.isEmpty();
        until("map ready", () -> map.mapController.googleMap != null && map.childAdapter != null
                && (map.selectedItem != null || !located));
        return map;
    }

    /**
     * Returns the first marker that at() matches to the coordinates, or null; the null return lets
     * until conditions poll for a marker until it appears.
     */
    static Marker marker(GoogleMap map, double lat, double lon) {
        for (Marker m : shapes(map, Marker.class)) {
            if (at(m.getPosition(), lat, lon)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only a visible circle counts, so a hidden place circle reads as null; the map settings test
     * depends on this.
     */
    static Circle circle(GoogleMap map, double lat, double lon) {
        for (Circle c : shapes(map, Circle.class)) {
            if (at(c.getCenter(), lat, lon) && c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    /** The positive button of the question shown last. */
    static void confirm() {
        // Used after every action that asks a question before it acts, such as cancelling an SOS,
        // deleting a place or locating without a token.
        click(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    // ---- the family map ----------------------------------------------------------------------

    @Test
    public void familyMapShowsEveryChildTrackerAndPlace() {
        child("Kasia", 52.20, 21.00, 30);
        tracker("Watch Tom", 52.25, 21.05, 15);
        place("School", 52.22, 21.02, 150);
        MainMapActivity map = logIn();
        GoogleMap g = map.mapController.googleMap;
        // Each marker is looked up by the exact coordinates it was seeded with: the child, the
        // tracker and the place.
        until("markers of both and the place", () -> marker(g, 52.20, 21.00) != null && marker(g, 52.25, 21.05) != null
                && marker(g, 52.22, 21.02) != null);
        until("the place circle", () -> circle(g, 52.22, 21.02) != null);
        // The place circle's radius in metres equals the 150 stored on the server.
        assertEquals(150, circle(g, 52.22, 21.02).getRadius(), 0.1);
        // the newest located item is selected and its accuracy circle grows to its accuracy
        until("the accuracy circle of the selected item", () -> map.selectedItem != null
                && circle(g, map.selectedItem.getLatLng().latitude, map.selectedItem.getLatLng().longitude) != null
                && circle(g, map.selectedItem.getLatLng().latitude, map.selectedItem.getLatLng().longitude).getRadius()
                == map.selectedItem.getLocationAccuracy());
        // Both names must be in the list; the place is shown on the map only.
        String list = texts(map.childrenList);
        assertTrue(list, list.contains("Kasia") && list.contains("Watch Tom"));
    }

    @Test
    public void anAccountWithoutChildrenOrTrackersIsAskedToAddOne() {
        // With nothing to show, the map moves straight on to the add-child screen and draws no
        // markers.
        MainMapActivity map = logIn();
        AddChildActivity add = next(map, AddChildActivity.class);
        assertNotNull(add);
        assertTrue(shapes(map.mapController.googleMap, Marker.class).isEmpty());
    }

    // ---- selecting ---------------------------------------------------------------------------

    @Test
    public void selectingShowsItsHeaderAndDimsTheOthers() {
        child("Kasia", 52.20, 21.00, 30);
        Store.Tracker tom = tracker("Watch Tom", 52.25, 21.05, 15);
        // The battery level is reported before login and appears in the header as 64%.
        server.reportBattery(tom.id, 64);
        MainMapActivity map = logIn();
        GoogleMap g = map.mapController.googleMap;
        until("markers", () -> marker(g, 52.20, 21.00) != null && marker(g, 52.25, 21.05) != null);
        select(map, "Watch Tom");
        String header = texts(map.mapController.mapView);
        assertTrue(header, header.contains("Watch Tom") && header.contains("64%"));
        // The unselected child's marker is drawn at half alpha and the selected tracker's at full
        // alpha.
        assertEquals(0.5f, marker(g, 52.20, 21.00).getAlpha(), 0.01);
        assertEquals(1f, marker(g, 52.25, 21.05).getAlpha(), 0.01);

        // Switching the selection to Kasia removes the tracker's battery figure from the header
        // and dims the tracker instead.
        select(map, "Kasia");
        header = texts(map.mapController.mapView);
        assertTrue(header, header.contains("Kasia") && !header.contains("64%"));
        assertEquals(0.5f, marker(g, 52.25, 21.05).getAlpha(), 0.01);
        until("Kasia's accuracy circle", () -> circle(g, 52.20, 21.00) != null);
        // Kasia's accuracy circle has the 30 m accuracy reported for her position.
        assertEquals(30, circle(g, 52.20, 21.00).getRadius(), 0.1);
    }

    // ---- locate now --------------------------------------------------------------------------

    @Test
    public void locateNowAsksTheServerAndTheReportedPositionArrives() {
        // Kasia has no position; the tracker is still there, so logIn waits for a selection.
        Store.Child kasia = child("Kasia", null, 0, 0);
        tracker("Watch Tom", 52.25, 21.05, 15);
        MainMapActivity map = logIn();
        select(map, "Kasia");
        // The refresh button sends LOCATE for the selected child and shows a progress ring on her
        // avatar.
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the server asked", () -> kasia.commands.contains("LOCATE"));
        until("locating shown", () -> map.childrenList.findViewById(R.id.child_item_main_map_avatar_progress).getVisibility() == View.VISIBLE);

        // The answer is a new position on the server, which reaches the map after the poll.
        server.reportPosition(kasia.id, 52.3, 21.1, 40);
        poll();
        GoogleMap g = map.mapController.googleMap;
        until("the reported position on the map", () -> marker(g, 52.3, 21.1) != null);
    }

    // ---- failures of locating ----------------------------------------------------------------

    @Test
    public void aFailedLocationOpensTheFailureScreenAndNoTokensOfferThePackages() {
        Store.Child kasia = child("Kasia", null, 0, 0);
        Store.Child ola = child("Ola", null, 0, 0);
        // Ola is changed after she is created, so she is stored without the app.
        ola.appActivated = false;
        MainMapActivity map = logIn();
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the server asked", () -> kasia.commands.contains("LOCATE"));
        // Waits until the locate request has been answered, so that the failure is raised after it
        // rather than racing it.
        until("the map has the answer", () -> !busy());
        server.failLocation(kasia.id);
        poll();
        LocalizationFailedActivity failed = next(map, LocalizationFailedActivity.class);
        // The failure screen receives the failed child's id under this extra key.
        assertEquals(kasia.id, failed.getIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", 0));

        // Ola has no app: her network location needs a token, and the free account has none
        select(map, "Ola");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        // Confirming the question about the missing token opens the packages screen, and Ola never
        // gets a command.
        confirm();
        next(map, MyPackagesActivity.class);
        assertTrue(ola.commands.isEmpty());
    }

    // ---- live tracking -----------------------------------------------------------------------

    @Test
    public void liveTrackingMovesTheMarkerUntilSwitchedOff() {
        Store.Tracker tom = tracker("Watch Tom", 52.25, 21.05, 15);
        MainMapActivity map = logIn();
        select(map, "Watch Tom");
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("the localize dialog", () -> dialogView(R.id.dialog_localize_live_button) != null);
        // The live option of the localize dialog turns live tracking on for the tracker.
        dialogView(R.id.dialog_localize_live_button).performClick();
        until("live on the server", () -> tom.live);
        until("live on in the app", () -> ((pl.fenlalia.gjd.beans.GpsTracker) map.selectedItem).getLiveTrackingStatus());
        // Started services are skipped until the intent for LiveTrackingService is found.
        Intent service = shadowOf(map).getNextStartedService();
        while (!service.getComponent().getClassName().endsWith("LiveTrackingService")) {
            service = shadowOf(map).getNextStartedService();
        }

        // The new position is reported before the service is created from the captured intent, so
        // it is already on the server when the service runs.
        server.reportPosition(tom.id, 52.26, 21.06, 10);
        services.add(Robolectric.buildService(pl.fenlalia.gjd.service.LiveTrackingService.class, service).create());
        GoogleMap g = map.mapController.googleMap;
        until("the marker moved", () -> marker(g, 52.26, 21.06) != null);

        // A second press of refresh while live tracking is on switches it off on the server.
        map.findViewById(R.id.activity_main_map_refresh_button).performClick();
        until("live off on the server", () -> !tom.live);
    }

    // ---- history ----------------------------------------------------------------------------

    @Test
    public void historyShowsTheDayAsNumberedMarkersRouteAndList() {
        // The account mask is set to 1 before login; historyRange does the same before it opens
        // history.
        account.mask = 1;
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        // Three positions on the same day, so history shows three numbered markers and three list
        // rows.
        server.reportPosition(kasia.id, 52.21, 21.01, 30);
        server.reportPosition(kasia.id, 52.22, 21.02, 30);
        MainMapActivity map = logIn();
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_history_button).performClick();
        HistoryActivity history = next(map, HistoryActivity.class);
        GoogleMap g = history.mapController.googleMap;
        until("three points", () -> g != null && shapes(g, Marker.class).size() == 3);
        assertEquals(3, history.historyAdapter.getItemCount());
        // The polylines button draws the route: one polyline through all three points.
        history.polylinesButton.performClick();
        List<Polyline> route = shapes(g, Polyline.class);
        assertEquals(1, route.size());
        assertEquals(3, route.get(0).getPoints().size());
    }

    // ---- alerts --------------------------------------------------------------------------

    @Test
    public void anSosShowsTheAlertStripAndItsDetailsCancelIt() {
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        child("Ola", 52.30, 21.10, 30);
        MainMapActivity map = logIn();
        // The SOS is raised with type 1 after login and is fetched by the poll.
        server.raiseAlert(kasia.id, 1);
        poll();
        // Kasia is selected again after the alert has arrived, by way of Ola, and the strip is
        // then checked for her name.
        select(map, "Ola");
        select(map, "Kasia");
        until("the alert strip", () -> map.alertContainer.getVisibility() == View.VISIBLE);
        assertTrue(texts(map.alertContainer).contains("Kasia"));
        map.alertDetailsButton.performClick();
        HistoryItemDetailsActivity details = next(map, HistoryItemDetailsActivity.class);
        // The address falls back to the coordinates with five decimals, so 52.20 is shown as
        // 52.20000.
        until("the address", () -> texts(details.addressText).contains("52.20000, 21.00000"));
        shadowOf(details).clickMenuItem(R.id.cancel_sos);
        confirm();
        // Cancelling marks the newest entry in Kasia's history on the server.
        until("cancelled on the server", () -> kasia.history.get(kasia.history.size() - 1).cancelled);
    }

    // ---- places -----------------------------------------------------------------------------

    @Test
    public void aPlaceIsAddedWithNameAndRadiusEditedAndDeleted() {
        child("Kasia", 52.20, 21.00, 30);
        MainMapActivity map = logIn();
        // Row 1 of the drawer opens places; sharing further down uses row 2.
        map.drawerList.performItemClick(map.drawerList.getChildAt(1), 1, 1);
        PlacesActivity places = next(map, PlacesActivity.class);
        places.findViewById(R.id.activity_places_add_button).performClick();
        until("the editor", () -> places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container)
                instanceof app.mypackages.PlaceSetLocationFragment);
        app.mypackages.PlaceSetLocationFragment editor = (app.mypackages.PlaceSetLocationFragment)
                places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container);
        until("the editor's map", () -> editor.position != null);
        // the name picks the category, the fun one by its own name
        editor.placeNameEdit.setText("Fun fair");
        assertEquals(Place.PlaceCategory.FUN, editor.place.category);
        editor.placeNameEdit.setText("");
        // the address of the new radius's view comes only after the save, as from a slow geocoder
        TestScheduler geocoder = new TestScheduler();
        boolean[] asked = new boolean[1];
        RxJavaPlugins.setIoSchedulerHandler(io -> {
            asked[0] = true;
            return geocoder;
        });
        // Progress 1 of the radius bar is saved as a 1000 m radius, as asserted below.
        editor.radiusSeekBar.setProgress(1);
        places.findViewById(R.id.activity_place_set_location_save_button).performClick();
        // An empty name is refused with a toast, and nothing reaches the server.
        assertEquals(places.getString(R.string.activity_places_setLocation_placeName_empty), ShadowToast.getTextOfLatestToast());
        until("the address asked", () -> asked[0]);
        // Resetting the handler gives later work the default io scheduler again; work already
        // queued on geocoder stays there until it is triggered.
        RxJavaPlugins.setIoSchedulerHandler(null);
        assertTrue(account.places.isEmpty());
        editor.placeNameEdit.setText("Park");
        places.findViewById(R.id.activity_place_set_location_save_button).performClick();
        until("saved on the server", () -> account.places.size() == 1);
        Store.Place park = account.places.values().iterator().next();
        assertEquals("Park", park.name);
        assertEquals(1000, park.radius);

        until("its events", () -> places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container)
                instanceof app.ui.handlers.PlaceSetEventsFragment);
        // The late address is delivered now, after the save has moved on to the events fragment.
        geocoder.triggerActions();
        // The edit menu item reopens the editor on the saved place; a rename then has to update
        // the same server record.
        shadowOf(places).clickMenuItem(R.id.edit_place);
        until("the editor", () -> places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container)
                instanceof app.mypackages.PlaceSetLocationFragment);
        app.mypackages.PlaceSetLocationFragment edit = (app.mypackages.PlaceSetLocationFragment)
                places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container);
        until("the edited place", () -> edit.position != null);
        edit.placeNameEdit.setText("Big Park");
        places.findViewById(R.id.activity_place_set_location_save_button).performClick();
        until("renamed on the server", () -> "Big Park".equals(park.name));

        until("its events", () -> places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container)
                instanceof app.ui.handlers.PlaceSetEventsFragment);
        // The place is deleted from the editor's own menu, and only after the question is
        // confirmed.
        shadowOf(places).clickMenuItem(R.id.edit_place);
        until("the editor", () -> places.getSupportFragmentManager().findFragmentById(R.id.activity_places_fragment_container)
                instanceof app.mypackages.PlaceSetLocationFragment);
        shadowOf(places).clickMenuItem(R.id.delete_place);
        confirm();
        until("deleted on the server", () -> account.places.isEmpty());
    }

    // ---- share location ---------------------------------------------------------------------

    @Test
    public void sharingAChildsLocationIsSavedOnTheServer() {
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        MainMapActivity map = logIn();
        // Row 2 of the drawer opens location sharing.
        map.drawerList.performItemClick(map.drawerList.getChildAt(2), 2, 2);
        ShareLocationActivity share = next(map, ShareLocationActivity.class);
        until("the list", () -> share.mRecyclerView.getChildCount() == 1);
        assertTrue(texts(share.mRecyclerView).contains("Kasia"));
        share.mRecyclerView.getChildAt(0).findViewById(R.id.contact_switch).performClick();
        // Shares are keyed by child id on the server; turning the switch on stores TRUE for Kasia.
        until("shared on the server", () -> Boolean.TRUE.equals(account.shares.get(kasia.id)));
    }

    // ---- map settings ------------------------------------------------------------------------

    @Test
    public void mapSettingsAreKeptInThePreferencesAndApplied() {
        child("Kasia", 52.20, 21.00, 30);
        place("School", 52.22, 21.02, 150);
        MainMapActivity map = logIn();
        GoogleMap g = map.mapController.googleMap;
        until("the place circle", () -> circle(g, 52.22, 21.02) != null);
        ((android.widget.Switch) map.findViewById(R.id.activity_main_map_settings_zones_switch)).setChecked(false);
        map.mapTypeSatelliteButton.setChecked(true);
        until("the place circle hidden", () -> circle(g, 52.22, 21.02) == null);
        // Both choices are read back from AppPrefs, so they outlast this screen.
        assertFalse(app.analytics.AppPrefs.arePlacesVisible());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, app.analytics.AppPrefs.getMapType());
    }

    // ---- rules the jobs rest on -----------------------------------------------------------------

    /** A position older than 15 minutes fades the avatar in the list; a fresh one does not. */
    @Test
    public void markerFreshness() {
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        child("Ola", 52.30, 21.10, 30);
        // Two hours, 7,200,000 ms, is taken off Kasia's position time, well past the 15-minute
        // limit, while Ola's stays fresh.
        kasia.timestamp -= 2 * 3600 * 1000L;
        MainMapActivity map = logIn();
        until("the list", () -> map.childrenList.getChildCount() == 2);
        assertEquals(0.5f, avatar(map, "Kasia").getAlpha(), 0.01);
        assertEquals(1f, avatar(map, "Ola").getAlpha(), 0.01);
    }

    /**
     * Finds the list row whose text contains the name and returns its avatar image. It throws an
     * AssertionError carrying the name when no row matches.
     */
    static View avatar(MainMapActivity map, String name) {
        for (int i = 0; i < map.childrenList.getChildCount(); i++) {
            if (texts(map.childrenList.getChildAt(i)).contains(name)) {
                return map.childrenList.getChildAt(i).findViewById(R.id.child_item_main_map_avatar_image_view);
            }
        }
        throw new AssertionError(name);
    }

    /** A marker without an avatar shows its label in the circle instead. */
    @Test
    public void aMarkerWithoutAnAvatarShowsItsLabel() {
        // Builds a marker icon with label K and no avatar. It then counts opaque pixels darker
        // than half luminance in the central square; at least one is needed to show the label was
        // drawn.
        Bitmap icon = app.dialog.PackageViewUtilsKt.createMarkerIcon(RuntimeEnvironment.getApplication(), "K", null, 1f, null, false).bitmap;
        int dark = 0;
        // the middle of the circle, above the marker's black arrow
        for (int x = icon.getWidth() / 4; x < icon.getWidth() * 3 / 4; x++) {
            for (int y = icon.getWidth() / 4; y < icon.getWidth() * 3 / 4; y++) {
                dark += Color.luminance(icon.getPixel(x, y)) < 0.5f && Color.alpha(icon.getPixel(x, y)) == 255 ? 1 : 0;
            }
        }
        assertTrue(dark > 0);
    }

    /** History asks for the chosen day only: the day before, then the two-day range. */
    @Test
    public void historyRange() {
        account.mask = 1;
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        server.reportPosition(kasia.id, 52.21, 21.01, 30);
        // The first history entry, Kasia's seeded 52.20 position, is moved back one day
        // (86,400,000 ms), leaving only the 52.21 point on today.
        kasia.history.get(0).timestamp -= 24 * 3600 * 1000L;
        MainMapActivity map = logIn();
        select(map, "Kasia");
        map.findViewById(R.id.activity_main_map_history_button).performClick();
        HistoryActivity history = next(map, HistoryActivity.class);
        until("today", () -> history.mapController.googleMap != null && history.historyAdapter != null);
        GoogleMap g = history.mapController.googleMap;
        // Today's view holds only the second point.
        assertEquals(1, shapes(g, Marker.class).size());
        assertNotNull(marker(g, 52.21, 21.01));

        // The previous day shows only the moved point, and the next-day button becomes enabled.
        history.findViewById(R.id.activity_history_previous_day_button).performClick();
        until("yesterday", () -> marker(g, 52.20, 21.00) != null);
        assertEquals(1, shapes(g, Marker.class).size());
        assertTrue(history.nextDayButton.isEnabled());

        // Choosing the range shows both days at once, two markers, and shows the date range
        // layout.
        history.findViewById(R.id.activity_history_history_filter_options_selected_range_text_view).performClick();
        until("both days", () -> shapes(g, Marker.class).size() == 2);
        assertEquals(View.VISIBLE, history.datesRangeLayout.getVisibility());
    }

    // ---- deep links -------------------------------------------------------------------------

    @Test
    public void theLocalizeShortcutSelectsTheChildAndLocatesIt() {
        child("Ola", 52.30, 21.10, 30);
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        // The LOCALIZE action carries Kasia's id. The map selects her, and LOCATE reaches the
        // server without any click.
        MainMapActivity map = logIn(new Intent("pl.fenlalia.gjd.LOCALIZE").putExtra("pl.fenlalia.gjd.IntentExtras.ID", kasia.id));
        until("the server asked", () -> kasia.commands.contains("LOCATE"));
        assertEquals(kasia.id, map.selectedItem.getId());
    }

    // ---- the RWD page -----------------------------------------------------------------------

    @Test
    public void theRwdPageClosesOnItsCloseLink() {
        child("Kasia", 52.20, 21.00, 30);
        logIn();
        // The page address and the window title arrive as extras; the WebView loads that address
        // and the activity takes that title.
        RwdLsActivity rwd = start(RwdLsActivity.class, new Intent().putExtra("pl.fenlalia.gjd.RWD_URL", "http://127.0.0.1:18080/rwd")
                .putExtra("pl.fenlalia.gjd.RWD_LS_WINDOW_TITLE", "Offer"));
        assertEquals("http://127.0.0.1:18080/rwd", shadowOf(rwd.webView).getLastLoadedUrl());
        assertEquals("Offer", rwd.getTitle());
        // A page start whose address carries close=1 finishes the activity.
        shadowOf(rwd.webView).getWebViewClient().onPageStarted(rwd.webView, "http://127.0.0.1:18080/rwd?close=1", null);
        assertTrue(rwd.isFinishing());
    }

    // ---- the tracker localization interval ------------------------------------------------

    @Test
    public void theTrackerIntervalIsSavedFromTheDrawer() {
        Store.Tracker tom = tracker("Watch Tom", 52.25, 21.05, 15);
        MainMapActivity map = logIn();
        select(map, "Watch Tom");
        // The drawer's localization settings action for the selected tracker opens its interval
        // screen.
        map.navigationView.getMenu().performIdentifierAction(R.id.tracker_actions_localization_settings, 0);
        TrackerLocalizationSettingsActivity settings = next(map, TrackerLocalizationSettingsActivity.class);
        until("the settings", () -> settings.findViewById(R.id.fragment_tracker_localization_settings_save_button) != null);
        android.widget.SeekBar interval = settings.findViewById(R.id.fragment_tracker_localization_settings_seek_bar);
        // The interval bar opens at progress 1; moving it to 0 saves an interval of 5 with an
        // empty start time, and the screen closes.
        assertEquals(1, interval.getProgress());
        interval.setProgress(0);
        settings.findViewById(R.id.fragment_tracker_localization_settings_save_button).performClick();
        until("saved on the server", () -> tom.interval == 5 && tom.intervalStart.isEmpty());
        until("closed", settings::isFinishing);
    }

    // ---- the localization assistant ---------------------------------------------------------

    @Test
    public void theInfoWindowOpensTheLocalizationAssistant() {
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        MainMapActivity map = logIn();
        ViewGroup mapView = map.mapController.mapView;
        // The info window shows once Kasia's name appears among the map view's texts. The last
        // child view of the map view is clicked as that window, and it opens the assistant for
        // her.
        until("the info window", () -> texts(mapView).contains("Kasia"));
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        LocalizationInfoActivity info = next(map, LocalizationInfoActivity.class);
        assertEquals(kasia.id, info.selectedChild.getId());
        TextView text = info.findViewById(R.id.activity_localization_info_text_view);
        // The assistant always shows some explanatory text.
        assertFalse(text.getText().toString().isEmpty());
    }

    // ---- a place's events -------------------------------------------------------------------

    @Test
    public void aChildsEnteringAPlaceIsWatchedFromItsEvents() {
        Store.Child kasia = child("Kasia", 52.20, 21.00, 30);
        Store.Place school = place("School", 52.22, 21.02, 150);
        MainMapActivity map = logIn();
        map.drawerList.performItemClick(map.drawerList.getChildAt(1), 1, 1);
        PlacesActivity places = next(map, PlacesActivity.class);
        // The first, and only, place opens its events, which list the children with a
        // notify-on-enter box.
        places.placesList.performItemClick(places.placesList.getChildAt(0), 0, 0);
        until("the place's children", () -> places.findViewById(R.id.place_child_item_notify_me_when_enters_check_box) != null);
        places.findViewById(R.id.place_child_item_notify_me_when_enters_check_box).performClick();
        places.findViewById(R.id.activity_place_set_events_save_button).performClick();
        // Saving stores one watched object on the place, and its first element is Kasia's id.
        until("watched on the server", () -> school.objects.size() == 1 && school.objects.get(0)[0] == kasia.id);
        assertEquals("School", school.name);
    }

    // ---- tracker configuration follow-up -----------------------------------------------------

    @Test
    public void aFailedConfigurationShowsItsPanelAndReconfigures() {
        Store.Tracker tom = tracker("Watch Tom", 52.25, 21.05, 15);
        // A configuration status of 3, set before login, makes the map show the failed panel with
        // the tracker's number.
        tom.configStatus = 3;
        tom.msisdn = "600555444";
        MainMapActivity map = logIn();
        // the only item: selected as the map opens
        until("the failed panel", () -> map.configurationFailedView.getVisibility() == View.VISIBLE);
        assertTrue(texts(map.configurationFailedView).contains("600555444"));
        map.findViewById(R.id.activity_main_map_configuration_failed_layout_reconfigure_button).performClick();
        // Reconfiguring sends CONFIGURE, and the server sets the status back to 2.
        until("configured again", () -> tom.commands.contains("CONFIGURE") && tom.configStatus == 2);
    }

}
