package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.analytics.InstallationId;
import app.util.PlayServicesChecker;
import backend.BackendServer;
import backend.Store;
import pl.fenlalia.androidutils.activities.StartActivity;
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
        screens.clear();
        PlayServicesChecker.gmsAvailable = true;
        InstallationId.installationId = null;
        server = BackendServer.start(18080);
    }

    @After
    public void stopServer() {
        close(screens.keySet().toArray(new Activity[0]));
        server.stop();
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

    /** Runs the main looper (and the background work posting to it) until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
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
        Dialog[] found = new Dialog[1];
        until("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d instanceof AlertDialog ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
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

    /** The whole start path of a known number: carousel, number, password, main map. */
    public MainMapActivity logIn(String password) {
        splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), MSISDN);
        LoginActivity login = next(enter, LoginActivity.class);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        back(login, enter);
        back(enter, splash);
        MainMapActivity map = next(splash, MainMapActivity.class);
        until("the map lists the family", () -> texts(map).contains("Kasia") && texts(map).contains("Watch Tom"));
        return map;
    }
}
