/*
 * Logs in by routes other than typing a password: the Play operator's web page and its
 * registration form, login extras in the launch intent, a file left by a launcher app, and a
 * sibling app's session key. operatorPage stands in for the page's navigation: it requests the URL
 * the WebView last loaded, reads the redirect target without following it, and reports that target
 * to the page's WebViewClient as the next page started. Screens are opened with next and then
 * unwound with back from the top down to the splash, the reverse of the order they opened. Server
 * records are set before the splash starts.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.analytics.InstallationId;
import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/** Logins other than by password: the Play operator's page, its registration form, the intent extras, the launcher file, SSO. */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginsJobTest extends AccountFlow {

    /**
     * A number with no account in the seeded family; server.account(NEW) is null until the Play
     * registration creates it.
     */
    static final String NEW = "600555444";

    /** What the WebView does with the operator's page: it follows the page's redirect and reports the next page started. */
    static void operatorPage(ObtainPlayCodeActivity page) throws IOException {
        // Robolectric's WebView loads nothing, so the request is made directly with
        // HttpURLConnection against the URL last loaded.
        ShadowWebView web = shadowOf(page.webView);
        URL url = new URL(web.getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are left unfollowed so the Location header can be read; a relative location is
        // resolved against the request URL.
        connection.setInstanceFollowRedirects(false);
        String next = new URL(url, connection.getHeaderField("Location")).toString();
        connection.disconnect();
        // The page's WebViewClient is told the redirect target started loading, which is how the
        // activity learns the outcome.
        web.getWebViewClient().onPageStarted(page.webView, next, null);
    }

    /** The splash of a new start with these extras. */
    static SplashActivity launch(String key, String value) {
        // Fresh ACTION_MAIN start carrying one string extra, for tests that log in through intent
        // extras.
        return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).putExtra(key, value));
    }

    /**
     * Waits for both names before returning, so callers see a loaded family rather than an empty
     * map.
     */
    static MainMapActivity map(Activity splash) {
        MainMapActivity map = next(splash, MainMapActivity.class);
        until("the map lists the family", () -> texts(map).contains("Kasia") && texts(map).contains("Watch Tom"));
        return map;
    }

    @Test
    public void aPlayNumberLogsInThroughTheOperatorPage() throws IOException {
        family();
        // Marking the number as Play's routes the login through LoginWithPlayActivity and the
        // operator page instead of the password screen.
        server.setOperator(MSISDN, "PLAY");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), MSISDN);
        LoginActivity login = next(enter, LoginActivity.class);
        LoginWithPlayActivity play = next(login, LoginWithPlayActivity.class);
        ObtainPlayCodeActivity page = next(play, ObtainPlayCodeActivity.class);
        operatorPage(page);
        // Each back passes the finished screen on to the one below it, from the operator page down
        // to the splash.
        back(page, play);
        back(play, login);
        back(login, enter);
        back(enter, splash);
        map(splash);
        // A session key on the server shows the login went through.
        assertNotNull(server.account(MSISDN).sessionKey);
    }

    @Test
    public void aCodeReadOnMobileDataIsDeliveredEvenIfWifiDoesNotComeBack() throws IOException {
        family();
        server.setOperator(MSISDN, "PLAY");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is the active network when the page opens.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LoginWithPlayActivity play = start(LoginWithPlayActivity.class,
                new Intent().putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", MSISDN));
        ObtainPlayCodeActivity page = next(play, ObtainPlayCodeActivity.class);
        // The active network switches to mobile data before the page reads the code.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        operatorPage(page);
        // The result is not delivered at once; after 15 seconds of main-looper time the page
        // finishes with -10009 anyway, the same code the forged-code case below feeds to
        // LoginWithPlayActivity.
        assertFalse(page.isFinishing());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(page.isFinishing());
        assertEquals(-10009, shadowOf(page).getResultCode());
    }

    @Test
    public void aNewPlayNumberRegistersOnThePlayFormAndIsLoggedIn() throws IOException {
        server.setOperator(NEW, "PLAY");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), NEW);
        // A number without an account brings up a dialog first; its positive button leads to the
        // Play path.
        click(DialogInterface.BUTTON_POSITIVE);
        LoginWithPlayActivity play = next(enter, LoginWithPlayActivity.class);
        ObtainPlayCodeActivity page = next(play, ObtainPlayCodeActivity.class);
        operatorPage(page);
        back(page, play);
        RegisterWithPlayFormActivity form = next(play, RegisterWithPlayFormActivity.class);
        // The form receives the number from the Play screens.
        assertEquals(NEW, form.msisdn);
        form.passwordEditText.setText(PASSWORD);
        form.findViewById(R.id.activity_set_password_next_button).performClick();
        RegisterOrderActivity order = next(form, RegisterOrderActivity.class);
        back(order, form);
        back(form, play);
        back(play, enter);
        back(enter, splash);
        // next waits for the map the splash starts once the whole chain has been unwound.
        MainMapActivity map = next(splash, MainMapActivity.class);
        assertTrue(map.sessionValid);
        Store.Account account = server.account(NEW);
        assertEquals(PASSWORD, account.password);
        assertNotNull(account.sessionKey);
    }

    @Test
    public void refusedNumbersAndCodesEndThePlayScreens() throws IOException {
        // a number of another operator: the page refuses, the Play login is cancelled
        LoginWithPlayActivity play = start(LoginWithPlayActivity.class,
                new Intent().putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", MSISDN));
        // No setOperator call precedes this, so the page refuses MSISDN and the Play login ends
        // with RESULT_CANCELED.
        ObtainPlayCodeActivity page = next(play, ObtainPlayCodeActivity.class);
        operatorPage(page);
        back(page, play);
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());

        // a code the operator never handed out
        LoginWithPlayActivity forged = start(LoginWithPlayActivity.class, new Intent());
        // The code result is fed straight back to the started intent, with a code the server never
        // issued.
        shadowOf(forged).receiveResult(shadowOf(forged).getNextStartedActivity(), -10009,
                new Intent().putExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE", "forged"));
        until("the forged code refused", forged::isFinishing);
        assertEquals(forged.getString(R.string.activity_loginWithPlay_serverInternalError), ShadowToast.getTextOfLatestToast());

        // the registration form with a code that does not vouch for the number
        RegisterWithPlayFormActivity form = start(RegisterWithPlayFormActivity.class, new Intent()
                .putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", NEW).putExtra("pl.fenlalia.gjd.IntentExtras.PLAY_CODE", "forged"));
        // The form gets a code that does not vouch for NEW: it must stay open, show the refusal,
        // and create no account.
        form.passwordEditText.setText(PASSWORD);
        form.findViewById(R.id.activity_set_password_next_button).performClick();
        until("the form refused", () -> "The operator did not confirm this number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertNull(server.account(NEW));
    }

    @Test
    public void aNumberInTheIntentOpensItsLogin() {
        family();
        // A number extra skips the carousel: number entry, then the login screen showing the
        // account holder's name.
        SplashActivity splash = launch("pl.fenlalia.commons.IntentExtras.MSISDN", MSISDN);
        EnterNumberActivity enter = next(splash, EnterNumberActivity.class);
        LoginActivity login = next(enter, LoginActivity.class);
        assertTrue(texts(login).contains("Anna"));
        login.passwordField.setText(PASSWORD);
        login.loginButton.performClick();
        back(login, enter);
        back(enter, splash);
        map(splash);
    }

    @Test
    public void theLauncherFileLogsInWithTheLaunchersInstallation() throws IOException {
        Store.Account account = family();
        // the launcher app, logged in on this phone, hands on its installation id
        account.installIds.add("launcher-installation");
        // The file's content is the number and the installation id, joined by a vertical bar; the
        // id was first added to the account's installIds.
        launcherFile(MSISDN + "|launcher-installation");
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        map(splash);
        assertNotNull(account.sessionKey);
        // The file is deleted after it is used.
        until("the file used up", () -> !splash.getFileStreamPath("private_launcher_file_v2").exists());
    }

    @Test
    public void aSiblingAppsSessionAndInstallationLogIn() {
        Store.Account account = family();
        String session;
        synchronized (server.store) {
            // A session is issued under the store's lock for the sibling's installation; the
            // splash receives it and the installation id as extras.
            session = server.store.login(account, "sibling-installation");
        }
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("pl.fenlalia.androidutils.SSO_SESSION_KEY", session)
                .putExtra("LOG_IN_WITH_INSTALLATION_ID", "sibling-installation"));
        map(splash);
        // The app takes over the sibling's installation id as its own.
        assertEquals("sibling-installation", InstallationId.getInstallationId());
    }

    @Test
    public void unknownNumbersAndLauncherSessionsShowTheCarousel() throws IOException {
        // An unknown number under LOG_IN_WITH_MSISDN still reaches the server, seen through
        // lastMsisdn, but the splash falls back to the carousel.
        SplashActivity unknown = launch("LOG_IN_WITH_MSISDN", NEW);
        until("carousel shown", () -> unknown.startLayout.getVisibility() == View.VISIBLE);
        assertEquals(NEW, server.store.lastMsisdn);
        close(unknown);

        // An installation id the account does not hold: the carousel is shown and no screen is
        // started.
        launcherFile(MSISDN + "|stale");
        SplashActivity stale = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        until("carousel shown", () -> stale.startLayout.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(stale).getNextStartedActivity());
    }

    /** The file the launcher app leaves in this app's files. */
    static void launcherFile(String text) throws IOException {
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier file under the name the splash
        // reads.
        try (FileOutputStream out = GJDApplication.instance.openFileOutput("private_launcher_file_v2", 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
