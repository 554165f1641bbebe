/*
 * Robolectric tests that drive the app's start screens against the test server held by the base
 * flow class. Each test seeds a family account, goes from the splash through number entry to login
 * or registration, and checks both the screens and what the server recorded. The first test also
 * throws away the in-memory user data and installation id to mimic a new process, so the second
 * start has to log in without the carousel. The other tests check that a malformed number is never
 * sent and that a wrong password leaves no session.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.analytics.InstallationId;
import app.model.UserData;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/** The start path: splash and carousel, number check, password login, main map, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends AccountFlow {

    @Test
    public void carouselNumberAndPasswordReachTheMapAndTheNextStartLogsInAlone() {
        family();
        MainMapActivity map = logIn(PASSWORD); // it waits until the map lists the child and the watch
        // A login that went through leaves a session key on the server's account for this number.
        assertNotNull(server.account(MSISDN).sessionKey);

        // the user leaves the app; the next start has the stored installation id
        map.onBackPressed();
        // Backing out of the map returns to the splash, which must already be finishing; only
        // after that are both activities closed.
        back(map, splash);
        assertTrue(splash.isFinishing());
        close(map, splash);
        // A fresh UserData and a cleared installation id leave nothing of the first login in
        // memory, so the restart can only log in from what was stored.
        GJDApplication.instance.dataStore = new UserData();
        InstallationId.installationId = null;
        SplashActivity restart = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainMapActivity again = next(restart, MainMapActivity.class);
        until("children listed again", () -> texts(again).contains("Kasia"));
        // The start layout that held the carousel on the first start stays gone on this one.
        assertEquals(View.GONE, restart.startLayout.getVisibility());
    }

    @Test
    public void theNumberIsCheckedBeforeAnythingIsSent() {
        family();
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = carouselToNumber(splash);
        View nextButton = enter.findViewById(R.id.activity_enter_number_next_button);
        // The three entries are an empty field, five digits, and nine characters with a letter.
        // Each must set the field error, and lastMsisdn staying null shows that no request went
        // out for any of them.
        for (String wrong : new String[]{"", "60010", "60010020a"}) {
            enter.msisdnEditText.setText(wrong);
            nextButton.performClick();
            assertEquals(enter.getString(R.string.global_fieldValidation_msisdnIncorrect),
                    String.valueOf(enter.msisdnInputLayout.getError()));
            assertNull(server.store.lastMsisdn);
        }
        // a number without an account: confirm it, then the registration form
        enterNumber(enter, "600999888");
        // The confirmation dialog repeats the typed number before the registration form opens with
        // it.
        assertTrue(texts(dialog()).contains("600999888"));
        click(DialogInterface.BUTTON_POSITIVE);
        RegisterFormActivity form = next(enter, RegisterFormActivity.class);
        assertEquals("600999888", form.msisdn);
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() {
        family();
        EnterNumberActivity enter = enterNumber(MSISDN);
        LoginActivity login = next(enter, LoginActivity.class);
        // The login screen shows the account holder's name, so the number lookup has returned.
        assertTrue(texts(login).contains("Anna"));
        login.passwordField.setText("nope");
        login.loginButton.performClick();
        String shown = texts(dialog());
        assertTrue(shown, shown.contains("Wrong phone number or password"));
        assertEquals(login.getString(R.string.global_fieldValidation_passwordInvalid),
                String.valueOf(login.passwordInputLayout.getError()));
        // Both the dialog and the field error appear, yet the screen stays open and the server
        // holds no session key for the number.
        assertFalse(login.isFinishing());
        assertTrue(server.account(MSISDN).sessionKey == null);
    }
}
