/*
 * Robolectric tests that log a family account in against the local replacement server and then
 * drive the account screens reached from the main map. Each test builds the server's data with
 * family() and walks the real start path with logIn(PASSWORD), ending on the map. Screens are
 * opened from the drawer's intents, from preference clicks or from menu items, and started as
 * fresh controllers through start or next. Closing is replayed with back, child first, so each
 * parent gets the result in Android's order. Assertions check both the screens and the server's
 * store, which holds the account's name, email, password, session and feedback.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.analytics.AppPrefs;
import app.analytics.InstallationId;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/** The account jobs reached from the main map: drawer, settings, account, password, help. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountFlow {

    /**
     * Drawer position 4 is the settings entry, as the opened table in drawerItemsOpenTheirScreens
     * lists it; the drawer only returns the intent, so start builds the screen from it.
     */
    SettingsActivity settings(MainMapActivity map) {
        return start(SettingsActivity.class, drawer(map, 4));
    }

    /**
     * The preference click only queues an intent on the settings screen; next waits for it and
     * starts the account screen.
     */
    AccountInfoActivity accountInfo(MainMapActivity map) {
        SettingsActivity settings = settings(map);
        preference(settings, R.string.activity_gjdPreferences_accountInfo);
        return next(settings, AccountInfoActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // The table is indexed like the drawer's rows. A null entry stands for a row that starts a
        // chooser rather than a screen of the app, so it is checked by its action instead of its
        // component.
        Class<?>[] opened = {ContactsListActivity.class, PlacesActivity.class, ShareLocationActivity.class, null,
                SettingsActivity.class, HelpActivity.class, WebActivity.class, WebActivity.class, WebActivity.class};
        // The row count is checked first, so a row added to or removed from the drawer fails here
        // rather than by a shifted class further down.
        assertEquals(opened.length, map.drawerList.getAdapter().getCount());
        for (int i = 0; i < opened.length; i++) {
            // Each drawer call takes the next started intent, so every row's intent is consumed
            // before the following row is tapped.
            Intent started = drawer(map, i);
            if (opened[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            } else {
                assertEquals(opened[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void settingsLogOutBackToTheCarousel() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        SettingsActivity settings = settings(map);
        preference(settings, R.string.activity_gjdPreferences_logOut);
        // the settings screen is singleTop: the logout intent comes back to it
        screens.get(settings).newIntent(shadowOf(settings).getNextStartedActivity());
        click(DialogInterface.BUTTON_POSITIVE);
        // The logout has to finish every screen down to the splash: back waits for each screen to
        // finish before its parent gets the result.
        back(settings, map);
        back(map, splash);
        until("carousel", () -> splash.startLayout.getVisibility() == View.VISIBLE);
        // Passing false reads the installation id without creating one, so null shows the logout
        // removed it.
        assertNull(InstallationId.getOrCreateInstallationId(false));
        assertFalse(splash.isFinishing());
        // Both sides are polled with until, since the server's session is cleared by a request in
        // the background.
        until("the session ended, on the server too", () -> server.account(MSISDN).sessionKey == null
                && GJDApplication.instance.getUserName() == null);
    }

    @Test
    public void fiveMinutesInTheBackgroundCloseTheMap() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // the user leaves the app: its screens stop (and are ended here at the test's end)
        List<ActivityController<?>> left = new ArrayList<>(screens.values());
        screens.clear();
        left.forEach(screen -> screen.pause().stop());
        // The looper clock is moved 4 minutes and then 1 more: the map must still be open at 4 and
        // close by 5, so the timeout lies between them.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertFalse(map.isFinishing());
        assertNotNull(GJDApplication.instance.getUserName());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        until("the map closed", map::isFinishing);
        assertNull(GJDApplication.instance.getUserName());
        left.forEach(ActivityController::destroy);
    }

    @Test
    public void accountInfoSavesNameAndEmail() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        AccountInfoActivity info = accountInfo(map);
        assertEquals("Anna", info.nameView.getText().toString());
        info.emailView.setText("anna@");
        shadowOf(info).clickMenuItem(R.id.save);
        // "anna@" fails the email check, so the save shows a dialog and the screen stays open.
        assertTrue(texts(dialog()).contains(info.getString(R.string.global_fieldValidation_emailInvalid)));
        info.nameView.setText("AnnaNowak");
        info.emailView.setText("anna@example.com");
        shadowOf(info).clickMenuItem(R.id.save);
        until("saved", info::isFinishing);
        // The result code is compared as the literal value the screen sets after a successful
        // save.
        assertEquals(-43, shadowOf(info).getResultCode());
        assertEquals("AnnaNowak", server.account(MSISDN).name);
        assertEquals("anna@example.com", server.account(MSISDN).email);
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        AccountInfoActivity info = accountInfo(map);
        shadowOf(info).clickMenuItem(R.id.change_password);
        ChangePasswordActivity change = next(info, ChangePasswordActivity.class);
        change.newPasswordEdit.setText("abc");
        shadowOf(change).clickMenuItem(R.id.save);
        // The old password is left empty and the new one is too short, so both fields carry an
        // error after a single save.
        assertEquals(change.getString(R.string.activity_changePassword_oldPasswordEmpty), String.valueOf(change.oldPasswordLayout.getError()));
        assertEquals(change.getString(R.string.global_fieldValidation_passwordShort), String.valueOf(change.newPasswordLayout.getError()));
        change.oldPasswordEdit.setText("notmine");
        change.newPasswordEdit.setText("NewSecret1");
        shadowOf(change).clickMenuItem(R.id.save);
        // A wrong old password passes the local checks, and the server's answer appears in a
        // dialog; confirming it finishes the screen, and the stored password stays as it was.
        assertTrue(texts(dialog()).contains("The old password is wrong"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue("the server's problem closes the screen", change.isFinishing());
        assertEquals(PASSWORD, server.account(MSISDN).password);

        // The account screen is still running, so the menu opens a second password screen from it.
        shadowOf(info).clickMenuItem(R.id.change_password);
        ChangePasswordActivity again = next(info, ChangePasswordActivity.class);
        again.oldPasswordEdit.setText(PASSWORD);
        again.newPasswordEdit.setText("NewSecret1");
        shadowOf(again).clickMenuItem(R.id.save);
        assertTrue(texts(dialog()).contains(again.getString(R.string.activity_changePassword_success)));
        assertEquals("NewSecret1", server.account(MSISDN).password);
    }

    @Test
    public void deleteAccountWithFeedbackEndsLoggedOut() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        SettingsActivity settings = settings(map);
        preference(settings, R.string.activity_gjdPreferences_accountInfo);
        AccountInfoActivity info = next(settings, AccountInfoActivity.class);
        info.findViewById(R.id.activity_account_info_delete_text_view).performClick();
        DeleteAccountActivity delete = next(info, DeleteAccountActivity.class);
        EditText number = delete.findViewById(R.id.activity_delete_account_msisdn_edit_text);
        // The number differs from the account's in its last digit, and the toast shows that only
        // the account's own number unlocks the deletion.
        number.setText("600100201");
        delete.findViewById(R.id.activity_delete_account_button).performClick();
        assertEquals(delete.getString(R.string.activity_deleteAccount_msisdn_invalid_message), ShadowToast.getTextOfLatestToast());
        number.setText(MSISDN);
        delete.findViewById(R.id.activity_delete_account_button).performClick();
        DeleteAccountGetFeedbackActivity feedback = next(delete, DeleteAccountGetFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.activity_delete_account_get_feedback_edit_text)).setText("Too expensive");
        feedback.findViewById(R.id.activity_delete_account_get_feedback_button).performClick();
        // After the feedback is sent, a confirmation dialog is accepted; the screens then close
        // from feedback back down to the splash.
        click(DialogInterface.BUTTON_POSITIVE);
        back(feedback, delete);
        back(delete, info);
        // The account is already gone from the server's store by the time the deletion screen
        // hands its result to the account screen.
        assertNull(server.account(MSISDN));
        back(info, settings);
        back(settings, map);
        back(map, splash);
        until("logged out, the carousel", () -> splash.startLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void changeLanguageStoresTheChoice() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        SettingsActivity settings = settings(map);
        preference(settings, R.string.activity_gjdPreferences_language);
        ChangeLanguageActivity language = next(settings, ChangeLanguageActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) language.findViewById(android.R.id.content)).getChildAt(0);
        // No view is passed, only the position: row 1 must store the name of Language.values()[1],
        // so the list's order follows the enum.
        list.performItemClick(null, 1, 1);
        assertEquals(pl.fenlalia.gjd.beans.Language.values()[1].name(), AppPrefs.getString("selected_language"));
        assertTrue(texts(dialog()).contains(language.getString(R.string.actvity_changeLanguage_onChangedMessage)));
    }

    @Test
    public void sendFeedbackReachesTheServer() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // the rate prompt answered "no", then "send feedback"
        map.onFeedbackDialogClick(null, DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        SendFeedbackActivity send = next(map, SendFeedbackActivity.class);
        View button = send.findViewById(R.id.activity_send_feedback_button);
        button.performClick();
        // Pressing send with an empty text only shows a toast; the toString check below shows that
        // nothing was stored for that press.
        assertEquals(send.getString(R.string.activity_sendFeedback_empty_message), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.activity_send_feedback_edit_text)).setText("Great app");
        button.performClick();
        until("sent", send::isFinishing);
        assertEquals("[Great app]", server.account(MSISDN).feedback.toString());
    }

    @Test
    public void helpAndLicences() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        HelpActivity help = start(HelpActivity.class, drawer(map, 5));
        preference(help, R.string.activity_help_welcome_tour);
        Dialog tour = dialog();
        assertTrue(texts(tour).contains(help.getString(R.string.dialog_tutorial_title)));
        // The video button dismisses the tour and starts an intent outside the help screen.
        tour.findViewById(R.id.dialog_how_we_localize_video_button).performClick();
        assertFalse(tour.isShowing());
        assertTrue(shadowOf(help).getNextStartedActivity() != null);
        preference(help, R.string.activity_help_about_app);
        SplashActivity about = next(help, SplashActivity.class);
        until("carousel only", () -> about.startLayout.getVisibility() == View.VISIBLE);
        // When opened from help, the splash shows the carousel only, and skip finishes it without
        // starting another screen.
        about.skipButton.callOnClick();
        assertTrue(about.isFinishing());
        assertTrue(shadowOf(about).peekNextStartedActivity() == null);

        SettingsActivity settings = settings(map);
        preference(settings, R.string.activity_gjdPreferences_licenses);
        Activity licences = next(settings, GJDLicensesActivity.class);
        // The licences screen's content is a list whose adapter items are joined into one text so
        // that library names can be searched in it.
        ListView list = (ListView) ((android.view.ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(list.getAdapter().getItem(i));
        }
        assertTrue(all.toString(), all.toString().contains("Gson") && all.toString().contains("Picasso"));
    }

    @Test
    public void aRejectedSessionEndsAtTheLogin() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // Clearing the sessions and install ids under the store's lock makes the server reject the
        // app's next request, which is the feedback sent below.
        synchronized (server.store) {
            server.store.sessions.clear();
            server.account(MSISDN).installIds.clear();
        }
        map.startActivityForResult(new Intent(map, SendFeedbackActivity.class), 1);
        SendFeedbackActivity send = next(map, SendFeedbackActivity.class);
        ((EditText) send.findViewById(R.id.activity_send_feedback_edit_text)).setText("Hello");
        send.findViewById(R.id.activity_send_feedback_button).performClick();
        // The rejection finishes the feedback screen and the map, so the app falls back to the
        // splash's carousel, and the server keeps no feedback.
        back(send, map);
        back(map, splash);
        until("carousel", () -> splash.startLayout.getVisibility() == View.VISIBLE);
        assertTrue(server.account(MSISDN).feedback.isEmpty());
    }
}
