package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.analytics.ImageCache;
import app.analytics.InstallationId;
import app.analytics.LoginAnalytics;
import app.map.marker.ChildMarkerInfo;
import app.model.TrackableObject;
import app.model.VoiceMessagePlayer;
import app.model2.ParcelableContainer;
import app.net.request.LoginRequest;
import app.service.PollingService;
import app.ui.handlers.DeviceMapLoader;
import app.util.PlayServicesChecker;
import app.widget.ChildListWidgetFactory;
import backend.BackendServer;
import backend.Store;
import io.reactivex.plugins.RxJavaPlugins;
import pl.fenlalia.androidutils.activities.AbstractContactsListActivity;
import pl.fenlalia.androidutils.activities.StartActivity;
import pl.fenlalia.gjd.AppStart;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd.service.HistoryItemDetailsService;
import pl.fenlalia.gjd.service.LiveTrackingService;
import pl.fenlalia.gjd_zwd.R;

/**
 * Shared steps of the account job tests (not a test): the replacement server, the main looper,
 * and moving between the app's screens as Android would.
 */
public abstract class AccountFlow {

    public static final String MSISDN = "600100200";
    public static final String PASSWORD = "Secret123";

    public BackendServer server;

    /** The launcher screen of the last logIn. */
    public SplashActivity splash;

    @Before
    public void startServer() {
        freshInstall();
        server = BackendServer.start(18080);
    }

    /** The app's static state as a fresh install has it (Robolectric renews the application, files and preferences). */
    public static void freshInstall() {
        screens.clear();
        services.clear();
        // a new local broadcast manager: the one kept from earlier tests still feeds their screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PollingService.running = LiveTrackingService.running = HistoryItemDetailsService.running = MainMapActivity.isActive = false;
        MainMapActivity.knownPlaces.clear();
        MainMapActivity.awaitingLocalizationIds.clear();
        MainMapActivity.activeLocations.clear();
        ChildListWidgetFactory.pendingIds.clear();
        ChildListWidgetFactory.pendingUpdates.clear();
        ChildMarkerInfo.sharedTexts = null;
        VoiceMessagePlayer.durations.clear();
        ImageCache.getInstance().clear();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        InstallationId.installationId = null;
        RxJavaPlugins.reset();
        // the host has Play services: the Maps stand-in draws the map
        PlayServicesChecker.gmsAvailable = true;
        AppStart.createProviders();
    }

    @After
    public void stopServer() {
        closeScreens();
        server.stop();
    }

    /** Ends the screens and services the test started, as Android would, so none hears the next test's broadcasts. */
    public static void closeScreens() {
        close(screens.keySet().toArray(new Activity[0]));
        services.forEach(ServiceController::destroy);
        services.clear();
    }

    /** An account with one child and one watch on the server. */
    public Store.Account family() {
        synchronized (server.store) {
            Store.Account account = server.store.addAccount(MSISDN, PASSWORD, "Anna");
            server.store.addChild(account, "Kasia", "600300400", "").lat = 52.2;
            server.store.addTracker(account, "358240051111110", 1, "pink").name = "Watch Tom";
            return account;
        }
    }

    /** Runs the main looper (and the background work posting to it) until the condition holds (asked once a round). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        boolean met = condition.getAsBoolean();
        for (int i = 0; (i < 1000 || System.currentTimeMillis() < end) && !met; i++) {
            idle(1);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for: " + what, met);
    }

    /** Rounds of the main looper: 50 ms of its clock, then 10 ms for the background work. */
    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The services a test started, ended after it. */
    public static final List<ServiceController<?>> services = new ArrayList<>();

    /** The server's poll, as the ping service does it every 30 s. */
    public static void poll() {
        ServiceController<GJDPingService> ping = Robolectric.buildService(GJDPingService.class).create();
        until("the poll answered", () -> ping.get().pollTimer != null);
        ping.destroy();
    }

    /** The screen of this type started next (intents of other kinds, such as pickers, are passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        until(type.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return start(type, found[0]);
    }

    /** The next intent the screen started (a screen, a picker, the SMS or phone app), once there is one. */
    public static Intent started(Activity from) {
        Intent[] found = new Intent[1];
        until("a screen started", () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The screens this test created, to end them as Android would. */
    public static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Pauses, stops and destroys the screens (the user left them). */
    public static void close(Activity... activities) {
        for (Activity a : activities) {
            if (screens.containsKey(a)) {
                screens.remove(a).pause().stop().destroy();
            }
        }
    }

    /** Waits for the screen to finish and hands its result to the screen that started it, in Android's order. */
    public static void back(Activity child, Activity parent) {
        until(child.getClass().getSimpleName() + " finished", child::isFinishing);
        ShadowLooper.idleMainLooper();
        ActivityController<?> controller = screens.remove(child);
        if (controller != null) {
            controller.pause();
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        if (controller != null) {
            controller.stop().destroy();
        }
    }

    /** The app's dialog shown last that still shows (not progress or Play services ones), once there is one. */
    public static Dialog dialog() {
        return dialog(AlertDialog.class);
    }

    /** The dialog of this kind shown last that still shows, once there is one. */
    public static <D extends Dialog> D dialog(Class<D> kind) {
        Dialog[] found = new Dialog[1];
        until("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && kind.isInstance(d) ? d : found[0];
            }
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    /** A request is on its way: the app shows its progress until the reply is handled. */
    public static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void click(int button) {
        click(AlertDialog.class, button);
    }

    /** Clicks a button of the dialog of this kind shown last (the app's AlertDialog or Android's). */
    public static void click(Class<? extends Dialog> kind, int button) {
        Dialog d = dialog(kind);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : ((android.app.AlertDialog) d).getButton(button)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The showing dialog with the text (Play services' own dialogs can show over it here). */
    public static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        until("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && texts(d).contains(text) ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A view of a dialog on screen, or null. */
    public static View dialogView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** The first view of the type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row at that position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Picks the item of the screen's options menu. */
    public static void menu(Activity activity, int id) {
        assertTrue(shadowOf(activity).clickMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(Dialog dialog) {
        assertNotNull(dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /** Taps the row of the map's list of children and trackers. */
    public static void select(MainMapActivity map, String name) {
        for (int i = 0; i < map.childrenList.getChildCount(); i++) {
            View row = map.childrenList.getChildAt(i);
            if (texts(row).contains(name)) {
                row.performClick();
                until(name + " selected", () -> map.selectedItem != null && name.equals(map.selectedItem.getName()));
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(map.childrenList));
    }

    /** Selects the item of that name on the map and picks the action, as its popup does. */
    public static void select(MainMapActivity map, String name, int action) {
        TrackableObject item = null;
        List<TrackableObject> all = new ArrayList<>(GJDApplication.instance.getChildren());
        all.addAll(GJDApplication.instance.getGpsTrackers());
        for (TrackableObject o : all) {
            item = name.equals(o.getName()) ? o : item;
        }
        map.showDevice(item);
        assertTrue(map.handleActionSelected(action));
    }

    /** The map's action for the item of that name, as its popup picks it; the screen it opens. */
    public static <T extends Activity> T open(MainMapActivity map, String name, int action, Class<T> type) {
        select(map, name, action);
        return next(map, type);
    }

    /** The drawer's item at that position tapped; the screen it starts. */
    public static Intent drawer(MainMapActivity map, int position) {
        ListView list = map.drawerList;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(map).getNextStartedActivity();
    }

    /** Clicks the preference with this title on the screen's preference fragment. */
    public static void preference(FragmentActivity activity, int title) {
        PreferenceScreen screen = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0))
                .getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            if (activity.getString(title).equals(String.valueOf(p.getTitle()))) {
                p.performClick();
                return;
            }
        }
        throw new AssertionError("no preference " + activity.getString(title));
    }

    /** The map's shapes of this type. */
    public static <T> List<T> shapes(GoogleMap map, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object o : map.getShapes()) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    public static boolean at(LatLng p, double lat, double lon) {
        return p != null && Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lon) < 1e-6;
    }

    /** The phone's contacts: one person with a name row and a phone row. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Data.CONTACT_ID, Data.PHOTO_URI, Data.MIMETYPE, Data.DATA1,
                    Data.DATA2, Data.DISPLAY_NAME, Data.DATA3, Data.DATA4, Data.DATA5});
            cursor.addRow(new Object[]{"7", null, StructuredName.CONTENT_ITEM_TYPE, null, "Ewa", "Ewa Nowak", "Nowak", null, null});
            cursor.addRow(new Object[]{"7", null, Phone.CONTENT_ITEM_TYPE, "+48 600-555-666", "2", "Ewa Nowak", null, null, null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone book's person in the contacts list, once it is loaded. */
    public static View contactRow(AbstractContactsListActivity list) {
        until("contacts loaded", () -> list.adapter != null);
        return row(list.contactsRecyclerView, 1);
    }

    /** The add-device screen opened from the map. */
    public static AddDeviceActivity addDevice(MainMapActivity map) {
        map.startActivityForResult(new Intent(map, AddDeviceActivity.class), 1);
        return next(map, AddDeviceActivity.class);
    }

    /** The device's code typed on the add-device screen ("enter the code") and confirmed. */
    public static void codeEntered(AddDeviceActivity add, String code) {
        add.findViewById(R.id.activity_add_device_enter_barcode_button).performClick();
        find(dialog(Dialog.class).getWindow().getDecorView(), EditText.class).setText(code);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
    }

    /** Splash, carousel to its last page, Next: the number entry. */
    public static EnterNumberActivity carouselToNumber(SplashActivity splash) {
        // the first start asks for the role: the parent goes on
        StartActivity chooser = next(splash, StartActivity.class);
        ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        back(chooser, splash);
        until("carousel shown", () -> splash.startLayout.getVisibility() == View.VISIBLE);
        int[] titles = {R.string.activity_start_title_page1, R.string.activity_start_title_page2,
                R.string.activity_start_title_page3, R.string.activity_start_title_page4};
        for (int page = 0; page < 4; page++) {
            int shown = page;
            until("page " + (page + 1), () -> splash.pager.getCurrentItem() == shown
                    && texts(splash).contains(splash.getString(titles[shown])));
            splash.nextButton.performClick();
        }
        return next(splash, EnterNumberActivity.class);
    }

    /** The number typed on the number screen and sent. */
    public static EnterNumberActivity enterNumber(EnterNumberActivity enter, String msisdn) {
        enter.msisdnEditText.setText(msisdn);
        enter.findViewById(R.id.activity_enter_number_next_button).performClick();
        return enter;
    }

    /** The number screen on its own (as the splash opens it), the number sent. */
    public static EnterNumberActivity enterNumber(String msisdn) {
        return enterNumber(start(EnterNumberActivity.class, null), msisdn);
    }

    /** The app's own login request, its reply taken as LoginActivity and the splash take it. */
    public static void signIn(String msisdn, String password) {
        LoginAnalytics.trackLogin(RuntimeEnvironment.getApplication(),
                (ParcelableContainer) GJDApplication.communicator.fetchResponse(new LoginRequest(msisdn, password)).payload);
    }

    /** Logs in as LoginActivity and the splash do (LoginRequest through ApiClient), then the map. */
    public MainMapActivity logIn() {
        signIn(MSISDN, PASSWORD);
        new DeviceMapLoader(null).call();
        MainMapActivity map = start(MainMapActivity.class, null);
        ShadowLooper.idleMainLooper();
        return map;
    }

    /** The start path of a known number up to the splash again: carousel, number, password. */
    public void passwordEntered(String password) {
        splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), MSISDN);
        LoginActivity login = next(enter, LoginActivity.class);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        back(login, enter);
        back(enter, splash);
    }

    /** The whole start path of a known number: carousel, number, password, main map. */
    public MainMapActivity logIn(String password) {
        passwordEntered(password);
        MainMapActivity map = next(splash, MainMapActivity.class);
        until("the map lists the family", () -> texts(map).contains("Kasia") && texts(map).contains("Watch Tom"));
        return map;
    }
}
