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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import pl.fenlalia.gjd_zwd.R;

/** Registration of a new number: form, PIN, agreements with name and e-mail, logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest extends AccountFlow {

    static final String NEW = "600555444";

    @Test
    public void aNewNumberRegistersAndIsLoggedIn() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), NEW);
        click(DialogInterface.BUTTON_POSITIVE);

        RegisterFormActivity form = next(enter, RegisterFormActivity.class);
        form.passwordEditText.setText(PASSWORD);
        form.findViewById(R.id.activity_set_password_next_button).performClick();
        PinActivity pin = next(form, PinActivity.class);
        String code = server.lastOneTimeCode(NEW);
        assertNotNull(code);

        pin.otpView.setText(code.equals("0000") ? "1111" : "0000");
        until("wrong PIN refused", () -> pin.getString(R.string.activity_pin_pinInvalid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pin.isFinishing());
        pin.otpView.setText(code);
        AgreementsActivity agreements = next(pin, AgreementsActivity.class);

        agreements.createAccountButton.performClick();
        assertFalse("empty name and e-mail refused", agreements.isFinishing());
        assertEquals(agreements.getString(R.string.global_fieldValidation_nameEmpty), String.valueOf(agreements.nameLayout.getError()));
        agreements.nameEdit.setText("Ewa");
        agreements.emailEdit.setText("ewa@example.com");
        agreements.selectAllCheckBox.performClick();
        agreements.createAccountButton.performClick();
        back(agreements, pin);
        back(pin, form);

        RegisterOrderActivity order = next(form, RegisterOrderActivity.class);
        back(order, form);
        back(form, enter);
        back(enter, splash);
        MainMapActivity map = next(splash, MainMapActivity.class);
        assertTrue(map.sessionValid);
        Store.Account account = server.account(NEW);
        assertEquals("Ewa", account.name);
        assertEquals("ewa@example.com", account.email);
        assertNotNull(account.sessionKey);
        assertNull(server.lastOneTimeCode(NEW));
    }

    @Test
    public void anEmptyPasswordIsRefusedAndAnExpiredCodeEndsThePinScreen() {
        RegisterFormActivity form = start(RegisterFormActivity.class,
                new Intent().putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", NEW));
        View next = form.findViewById(R.id.activity_set_password_next_button);
        next.performClick();
        assertEquals(form.getString(R.string.global_fieldValidation_passwordInvalid), String.valueOf(form.passwordInputLayout.getError()));
        assertNull(server.lastOneTimeCode(NEW));
        form.passwordEditText.setText(PASSWORD);
        next.performClick();
        PinActivity pin = next(form, PinActivity.class);
        synchronized (server.store) {
            server.store.codes.get(NEW).created = 0;
        }
        pin.otpView.setText(server.lastOneTimeCode(NEW));
        until("expired code refused", pin::isFinishing);
        assertEquals(pin.getString(R.string.activity_pin_pinExpired), ShadowToast.getTextOfLatestToast());
        assertEquals(-39, shadowOf(pin).getResultCode());
    }
}
