package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        MainMapActivity map = logIn(PASSWORD);
        until("children and devices listed", () -> texts(map).contains("Kasia") && texts(map).contains("Watch Tom"));
        assertNotNull(server.account(MSISDN).sessionKey);

        // next start: a new process, only the stored installation id left
        GJDApplication.instance.dataStore = new UserData();
        InstallationId.installationId = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        MainMapActivity again = next(splash, MainMapActivity.class);
        try { until("children listed again", () -> texts(again).contains("Kasia")); } catch (AssertionError e) { throw new AssertionError("DEBUG " + again.isFinishing() + " " + GJDApplication.instance.getChildren() + "\n" + again.getWindow().getDecorView().getVisibility() + " " + dump(again.getWindow().getDecorView(), ""), e); }
        assertEquals(View.GONE, splash.startLayout.getVisibility());
    }

    static String dump(View v, String in) {
        String s = in + v.getClass().getSimpleName() + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + "\n";
        if (v instanceof android.view.ViewGroup && in.length() < 30) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s += dump(((android.view.ViewGroup) v).getChildAt(i), in + " ");
        return s;
    }

    @Test
    public void theNumberIsCheckedBeforeAnythingIsSent() {
        family();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        EnterNumberActivity enter = carouselToNumber(splash);
        View nextButton = enter.findViewById(R.id.activity_enter_number_next_button);
        for (String wrong : new String[]{"", "60010", "60010020a"}) {
            enter.msisdnEditText.setText(wrong);
            nextButton.performClick();
            assertEquals(enter.getString(R.string.global_fieldValidation_msisdnIncorrect),
                    String.valueOf(enter.msisdnInputLayout.getError()));
            assertNull(server.store.lastMsisdn);
        }
        // a number without an account: confirm it, then the registration form
        enterNumber(enter, "600999888");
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
        assertTrue(texts(login).contains("Anna"));
        login.passwordField.setText("nope");
        login.loginButton.performClick();
        String shown = texts(dialog());
        assertTrue(shown, shown.contains("Wrong phone number or password"));
        assertEquals(login.getString(R.string.global_fieldValidation_passwordInvalid),
                String.valueOf(login.passwordInputLayout.getError()));
        assertFalse(login.isFinishing());
        assertTrue(server.account(MSISDN).sessionKey == null);
    }
}
