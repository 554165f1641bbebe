/*
 * Covers sign-up of a number end to end, plus two edge cases of the sign-up form. The main test
 * walks the splash carousel, number entry, the password form, the PIN, agreements with name and
 * e-mail, and the order screen, where the free level is swapped for a paid one. It then checks
 * that the map opens with a valid session and that the server holds the name, e-mail, session and
 * agreements and has spent the one-time code. The second test starts the form directly with a
 * number extra. It shows that an empty password sends no code and that an aged code closes the PIN
 * screen.
 */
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
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import pl.fenlalia.gjd_zwd.R;

/** Registration of a new number: form, PIN, agreements with name and e-mail, the subscription, logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest extends AccountFlow {

    /**
     * Used instead of MSISDN so that entering it leads to the registration form rather than the
     * login screen.
     */
    static final String NEW = "600555444";

    @Test
    public void aNewNumberRegistersAndIsLoggedIn() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        EnterNumberActivity enter = enterNumber(carouselToNumber(splash), NEW);
        click(DialogInterface.BUTTON_POSITIVE);

        RegisterFormActivity form = next(enter, RegisterFormActivity.class);
        form.passwordEditText.setText("ab1");
        form.findViewById(R.id.activity_set_password_next_button).performClick();
        assertEquals(form.getString(R.string.global_fieldValidation_passwordShort), String.valueOf(form.passwordInputLayout.getError()));
        // A code is sent only after the password passes validation, so a refused password leaves
        // no code on the server for this number.
        assertNull("a too-short password sends nothing", server.lastOneTimeCode(NEW));
        form.passwordEditText.setText(PASSWORD);
        form.findViewById(R.id.activity_set_password_next_button).performClick();
        PinActivity pin = next(form, PinActivity.class);
        String code = server.lastOneTimeCode(NEW);
        assertNotNull(code);

        // Same choice as on the reset path: "0000" is typed unless that is the real code, in which
        // case "1111" is typed.
        pin.otpView.setText(code.equals("0000") ? "1111" : "0000");
        until("wrong PIN refused", () -> pin.getString(R.string.activity_pin_pinInvalid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pin.isFinishing());
        pin.otpView.setText(code);
        // A correct code finishes the PIN screen, and control returns to the form, which then
        // opens the agreements screen.
        back(pin, form);
        AgreementsActivity agreements = next(form, AgreementsActivity.class);

        agreements.createAccountButton.performClick();
        // With name and e-mail empty, the button keeps the screen open and puts the empty-name
        // message on the name field.
        assertFalse("empty name and e-mail refused", agreements.isFinishing());
        assertEquals(agreements.getString(R.string.global_fieldValidation_nameEmpty), String.valueOf(agreements.nameLayout.getError()));
        agreements.nameEdit.setText("Ewa");
        agreements.emailEdit.setText("ewa@example.com");
        agreements.selectAllCheckBox.performClick();
        // Select-all ticks every row, then clicking row index 2 unticks the third one. That is why
        // the saved map further down reads {1=true, 2=true, 3=false}.
        agreements.agreementHolders.get(2).checkBox.performClick();
        agreements.createAccountButton.performClick();
        back(agreements, form);

        // the free/paid choice: the order shows the free level, its switch lists them all
        RegisterOrderActivity order = next(form, RegisterOrderActivity.class);
        assertEquals("Free", order.headerTextView.getText().toString());
        order.findViewById(R.id.activity_register_order_switch_subscription_text_view).performClick();
        RegisterOrangeSubscriptionsListActivity choice = next(order, RegisterOrangeSubscriptionsListActivity.class);
        ViewGroup rows = choice.findViewById(R.id.activity_register_orange_subscriptions_list_container);
        assertTrue(texts(rows).contains("Free") && texts(rows).contains("Premium yearly"));
        // Child index 2 is the third row of the list. Choosing it turns the order header from
        // "Free" into "Premium", as the next assertion expects.
        rows.getChildAt(2).findViewById(R.id.activity_register_orange_subscriptions_list_item_select_button).performClick();
        back(choice, order);
        assertEquals("Premium", order.headerTextView.getText().toString());
        order.regulationsCheckBox.setChecked(true);
        order.earlyAccessCheckBox.setChecked(true);
        order.findViewById(R.id.activity_register_order_button).performClick();
        // Placing the order finishes the order, form and number screens in turn, after which the
        // splash opens the map.
        back(order, form);
        back(form, enter);
        back(enter, splash);
        MainMapActivity map = next(splash, MainMapActivity.class);
        assertTrue(map.sessionValid);
        Store.Account account = server.account(NEW);
        assertEquals("Ewa", account.name);
        assertEquals("ewa@example.com", account.email);
        assertNotNull(account.sessionKey);
        // Registration consumes the one-time code, so none is left for the number afterwards.
        assertNull(server.lastOneTimeCode(NEW));
        // The agreements may reach the server after the map opens, so the test waits until all
        // three entries exist before comparing the map's text.
        until("the agreements saved", () -> account.agreements.size() == 3);
        assertEquals("{1=true, 2=true, 3=false}", account.agreements.toString());
    }

    @Test
    public void anEmptyPasswordIsRefusedAndAnExpiredCodeEndsThePinScreen() {
        // Started straight on the form with the number extra, skipping splash and number entry.
        // With nothing typed, the empty-password message shows instead of the short-password one,
        // and no code is sent.
        RegisterFormActivity form = start(RegisterFormActivity.class,
                new Intent().putExtra("pl.fenlalia.commons.IntentExtras.MSISDN", NEW));
        View next = form.findViewById(R.id.activity_set_password_next_button);
        next.performClick();
        assertEquals(form.getString(R.string.global_fieldValidation_passwordEmpty), String.valueOf(form.passwordInputLayout.getError()));
        assertNull(server.lastOneTimeCode(NEW));
        form.passwordEditText.setText(PASSWORD);
        next.performClick();
        PinActivity pin = next(form, PinActivity.class);
        synchronized (server.store) {
            // Setting the creation time to zero makes the code older than any validity period. The
            // change is made holding the store's lock, since the store is shared with the running
            // server.
            server.store.codes.get(NEW).created = 0;
        }
        // This is the right code, but expired: the PIN screen shows the expired message and
        // finishes with result -39 instead of moving on.
        pin.otpView.setText(server.lastOneTimeCode(NEW));
        until("expired code refused", pin::isFinishing);
        assertEquals(pin.getString(R.string.activity_pin_pinExpired), ShadowToast.getTextOfLatestToast());
        assertEquals(-39, shadowOf(pin).getResultCode());
    }
}
