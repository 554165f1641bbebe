/*
 * Drives the password reset from the number screen to a finished login against the test server the
 * test talks to. The reset link asks for confirmation naming the number, a wrong one-time code is
 * refused before the real one is accepted, and a too-short password is rejected before a valid one
 * is stored. After that the login screen closes with the login response. The server's account is
 * checked after each step that should change it.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.fenlalia.gjd_zwd.R;

/** Password reset by one-time code, ending in a login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetJobTest extends AccountFlow {

    @Test
    public void aOneTimeCodeSetsANewPasswordAndLogsIn() {
        family();
        EnterNumberActivity enter = enterNumber(MSISDN);
        LoginActivity login = next(enter, LoginActivity.class);
        login.findViewById(R.id.activity_login_reset_password_text_view).performClick();
        assertTrue(texts(dialog()).contains(MSISDN));
        click(DialogInterface.BUTTON_POSITIVE);

        PinActivity pin = next(login, PinActivity.class);
        String code = server.lastOneTimeCode(MSISDN);
        // Types a code that can't be the real one. If the server sent "0000" the test types
        // "1111", otherwise "0000", so the refusal is never a lucky match.
        pin.otpView.setText(code.equals("0000") ? "1111" : "0000");
        until("wrong code refused", () -> pin.getString(R.string.activity_pin_pinInvalid).equals(ShadowToast.getTextOfLatestToast()));
        pin.otpView.setText(code);
        SetPasswordActivity set = next(pin, SetPasswordActivity.class);
        set.passwordEditText.setText("abc");
        set.findViewById(R.id.activity_set_password_next_button).performClick();
        assertEquals(set.getString(R.string.global_fieldValidation_passwordShort), String.valueOf(set.passwordLayout.getError()));
        set.passwordEditText.setText("Fresh12345");
        set.findViewById(R.id.activity_set_password_next_button).performClick();
        assertTrue(texts(dialog()).contains(set.getString(R.string.activity_changePassword_success)));
        assertEquals("Fresh12345", server.account(MSISDN).password);
        click(DialogInterface.BUTTON_POSITIVE);
        // Once the success dialog is confirmed, the set-password and PIN screens close in turn
        // back to the login screen, whose result the last assertions read.
        back(set, pin);
        back(pin, login);
        until("logged in", login::isFinishing);
        assertEquals(-10005, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().hasExtra("pl.fenlalia.gjd.IntentExtras.LOGIN_RESPONSE"));
        assertFalse(server.account(MSISDN).sessionKey == null);
    }
}
