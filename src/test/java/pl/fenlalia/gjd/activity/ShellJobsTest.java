/*
 * Tests what the main map does with flags the test server puts into the login reply: a message
 * with buttons, required agreements, a forced password change and a page to open. It then tests
 * jobs reached from the shell: biometric login, the first-login reward, sending the app to a
 * contact, the upsell screen, the rate prompt, a language change and a server-forced re-login.
 * Each test sets fields on a Store.Account before logging in, then asserts both on what the
 * screens show and on the account the server holds. Tests where the app ends its own process wrap
 * that step in endsTheProcess so the run continues. They then use restart to begin again from the
 * splash screen with the in-memory state cleared.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.Permission;

import app.analytics.AppPrefs;
import app.analytics.InstallationId;
import app.model.UserData;
import app.ui.upsell.UpsellScreenHandler;
import backend.BackendServer;
import backend.Catalog;
import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Language;
import pl.fenlalia.gjd.enums.UpsellScreen;
import pl.fenlalia.gjd_zwd.R;

/**
 * The main shell's prompts that the login reply asks for, and the account jobs around it: the
 * biometric login, the first-login reward, invitations, the upsell screen, the rate prompt, the
 * language and the re-login that restart the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends AccountFlow {

    /** Does the step and tells whether it ended the process (Runtime.exit, stopped here so the run goes on). */
    static boolean endsTheProcess(Runnable step) {
        // The previous manager is saved so the finally block can put it back whether the step
        // returns, throws or is stopped.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so only the exit check below changes behavior.
            // Without this override, the manager's default policy checks could refuse ordinary
            // calls the step makes.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Runtime.exit consults checkExit before exiting, so throwing here stops the exit
                // and carries the status in the message.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            // The exception may arrive wrapped, so the whole cause chain is walked, and any
            // SecurityException in it counts as an exit.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException) {
                    return true;
                }
            }
            // Failures that are not an exit are rethrown so the test still fails on them.
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The app as the process starts anew: its in-memory state gone, the stored installation id kept. */
    static SplashActivity restart(Intent launch) {
        // A new UserData drops what the running app held, and clearing the static installationId
        // keeps the next start from reusing the value held in memory.
        GJDApplication.instance.dataStore = new UserData();
        InstallationId.installationId = null;
        return start(SplashActivity.class, launch);
    }

    // ---- what the login reply asks for ------------------------------------------------------------

    @Test
    public void theServersMessageShowsOnceAfterLoginAndItsButtonOpensThePage() {
        Store.Account account = family();
        account.message = "Service break tonight";
        // The button's third field holds two addresses joined by ';'. The assertion below shows
        // that only the first one is opened.
        account.messageButtons.add(new String[]{"Read more", "3", "http://127.0.0.1:18080/break;http://other"});
        MainMapActivity map = logIn(PASSWORD);
        assertTrue(texts(dialog()).contains("Service break tonight"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1:18080/break", next(map, WebActivity.class).getIntent()
                .getStringExtra("pl.fenlalia.gjd.IntentExtras.URL"));
        // Pausing and resuming the map, then running the looper, gives the message a chance to
        // reappear. The check after it shows it does not.
        screens.get(map).pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void theAgreementsPromptAcceptsThemOnTheServer() {
        Store.Account account = family();
        account.agreementsRequired = true;
        logIn(PASSWORD);
        assertTrue(texts(dialog()).contains("Agreements"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The server clears agreementsRequired when the acceptance arrives, so the test waits for
        // that. It then checks that every catalogue agreement, keyed by the id in element 0, is
        // stored as accepted.
        until("accepted", () -> !account.agreementsRequired);
        for (Object[] agreement : Catalog.AGREEMENTS) {
            assertEquals(Boolean.TRUE, account.agreements.get((Long) agreement[0]));
        }
    }

    @Test
    public void thePasswordPromptChangesThePasswordWithoutTheOldOne() {
        family().passwordChange = "Your password has expired";
        MainMapActivity map = logIn(PASSWORD);
        assertTrue(texts(dialog()).contains("Your password has expired"));
        click(DialogInterface.BUTTON_POSITIVE);
        ChangePasswordWithoutOldPasswordActivity change = next(map, ChangePasswordWithoutOldPasswordActivity.class);
        // The old-password field is hidden because this screen was opened from the server's change
        // request.
        assertEquals(View.GONE, change.oldPasswordLayout.getVisibility());
        change.newPasswordEdit.setText("NewSecret1");
        // Save sits in the options menu, so it is clicked through the shadow rather than through a
        // view.
        shadowOf(change).clickMenuItem(R.id.save);
        assertTrue(texts(dialog()).contains(change.getString(R.string.activity_changePassword_success)));
        assertEquals("NewSecret1", server.account(MSISDN).password);
    }

    @Test
    public void theWebPageOpensWhenTheReplyNamesIt() {
        Store.Account account = family();
        account.pageTitle = "News";
        account.pageUrl = "http://127.0.0.1:18080/news";
        MainMapActivity map = logIn(PASSWORD);
        // The reply's title becomes the page screen's title, and its address is what the web view
        // loads.
        RwdLsActivity page = next(map, RwdLsActivity.class);
        assertEquals("News", String.valueOf(page.getTitle()));
        assertEquals("http://127.0.0.1:18080/news", shadowOf(page.webView).getLastLoadedUrl());
    }

    // ---- the jobs around the shell ----------------------------------------------------------------

    @Test
    public void biometricLoginIsSwitchedOnInSettingsAndAskedOnTheNextStart() {
        family();
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        MainMapActivity map = logIn(PASSWORD);
        SettingsActivity settings = start(SettingsActivity.class, drawer(map, 4));
        SwitchPreference biometrics = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
                .findPreference(settings.getString(R.string.activity_gjdPreferences_biometrics_key));
        biometrics.performClick();
        until("the fingerprint asked", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The enrolment prompt is kept so the later wait can tell a new start-up prompt apart from
        // this one, which stays current.
        android.hardware.biometrics.BiometricPrompt enrol = ShadowBiometricPrompt.getCurrentPrompt();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertTrue(biometrics.isChecked());

        close(settings, map, splash);
        String session = server.account(MSISDN).sessionKey;
        SplashActivity again = restart(new Intent(Intent.ACTION_MAIN));
        until("the fingerprint asked at the start", () -> ShadowBiometricPrompt.getCurrentPrompt() != enrol);
        // The session key is unchanged until the fingerprint is given, which shows the restarted
        // app has not logged in yet.
        assertEquals("not logged in before the fingerprint", session, server.account(MSISDN).sessionKey);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        MainMapActivity map2 = next(again, MainMapActivity.class);
        until("the family", () -> texts(map2).contains("Kasia"));
    }

    @Test
    public void theRewardShowsAfterTheFirstLoginOnly() {
        Store.Account account = family();
        account.reward = new String[]{"Welcome gift", "For your first login", "Extra data for a month"};
        account.rewardAmount = 5;
        passwordEntered(PASSWORD);
        Dialog reward = dialog();
        String shown = texts(reward);
        assertTrue(shown, shown.contains("Welcome gift") && shown.contains("For your first login")
                && shown.contains("5" + splash.getString(R.string.reward_sufix)));
        // No activity is started while the reward is open; the map follows only after its button
        // is pressed.
        assertNull("the map waits for the reward", shadowOf(splash).peekNextStartedActivity());
        reward.findViewById(R.id.dialog_reward_button).performClick();
        MainMapActivity map = next(splash, MainMapActivity.class);
        close(map, splash);

        // The old reward dialog is dismissed so the check after the restart sees only dialogs the
        // new start shows. A second reward would still be showing there.
        reward.dismiss();
        SplashActivity again = restart(new Intent(Intent.ACTION_MAIN));
        next(again, MainMapActivity.class);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void sendTheAppToAContact() {
        family();
        // A PhoneBook provider registered under the contacts authority, with read permission
        // granted, supplies the contacts the send screen lists.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainMapActivity map = logIn(PASSWORD);
        new UpsellScreenHandler(map, null).openUpsellScreen(UpsellScreen.APP_PARENT_SEND);
        SendAppActivity send = next(map, SendAppActivity.class);
        shadowOf(send).clickMenuItem(R.id.send_app);
        // Sending with nothing ticked is refused with a toast.
        assertEquals(send.getString(R.string.activity_sendApp_noContactsSelected), ShadowToast.getTextOfLatestToast());
        contactRow(send).performClick();
        shadowOf(send).clickMenuItem(R.id.send_app);
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The ticked contact's number goes into an smsto: address, and the app's invitation text
        // goes into sms_body.
        assertEquals("smsto:600555666;", sms.getDataString());
        assertEquals(send.getString(R.string.activity_sendApp_gjdSmsMessage), sms.getStringExtra("sms_body"));
    }

    @Test
    public void aPaidFunctionOnTheFreeLevelOpensTheUpsellScreen() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // The upsell schema arrives after login, so the test waits for it before trying a paid
        // function.
        until("the upsell schema", () -> GJDApplication.instance.upsellSchema != null);
        HistoryActivity history = open(map, "Kasia", R.id.activity_main_map_history_button, HistoryActivity.class);
        InfoScreenActivity info = next(history, InfoScreenActivity.class);
        // On the free level, the history screen hands over to an info screen whose button leads to
        // the subscription choice.
        assertTrue(texts(info).contains("See packages"));
        info.findViewById(R.id.activity_screen_info_button).performClick();
        next(info, SelectSubscriptionActivity.class);
    }

    @Test
    public void theRatePromptFollowsTheFourthLocation() {
        family().mask = 1;
        MainMapActivity map = logIn(PASSWORD);
        // The count of successful locations is set directly. With 3 the chat opens without the
        // rate prompt; with 4 the prompt shows.
        AppPrefs.putInt("successful_locations_count", 3);
        ChatActivity chat = open(map, "Watch Tom", R.id.tracker_actions_chat, ChatActivity.class);
        ShadowLooper.idleMainLooper();
        // Every shown dialog is scanned for the feedback text, not just the latest one, so no
        // prompt can hide behind another dialog.
        assertFalse("three locations: no prompt", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d).contains(chat.getString(R.string.dialog_feedback_message))));
        close(chat);

        AppPrefs.putInt("successful_locations_count", 4);
        ChatActivity again = open(map, "Watch Tom", R.id.tracker_actions_chat, ChatActivity.class);
        assertTrue(texts(dialog()).contains(again.getString(R.string.dialog_feedback_message)));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(dialog()).contains(again.getString(R.string.dialog_feedback_positive_message)));
        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting twice opens the store page for the app's own package and turns the prompt off.
        assertEquals("market://details?id=" + again.getPackageName(), shadowOf(again).getNextStartedActivity().getDataString());
        assertFalse(AppPrefs.shouldShowRateUsPopup());
    }

    @Test
    public void changeLanguageRestartsTheAppInTheChosenLanguage() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        SettingsActivity settings = start(SettingsActivity.class, drawer(map, 4));
        preference(settings, R.string.activity_gjdPreferences_language);
        ChangeLanguageActivity language = next(settings, ChangeLanguageActivity.class);
        // The language list is the first child of the content view. Position 1 picks the entry
        // matching Language.values()[1], which is what the locale check at the end compares
        // against.
        ListView list = (ListView) ((android.view.ViewGroup) language.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        dialog();
        // Confirming the change makes the app exit. endsTheProcess stops the exit and reports it,
        // after which the screen's result code and the splash intent it started are checked.
        assertTrue(endsTheProcess(() -> click(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(-10000, shadowOf(language).getResultCode());
        Intent launch = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        close(language, settings, map, splash);
        // The intent the app asked to start becomes the launch intent of the restarted app.
        SplashActivity again = restart(launch);
        next(again, MainMapActivity.class);
        assertEquals(Language.values()[1].getLocale().getLanguage(),
                again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theReloginOfError11RestartsTheAppAndLogsInAgain() {
        family();
        MainMapActivity map = logIn(PASSWORD);
        // the server asks for a new login (a test handler: the replacement server has no cause to)
        server.http.createContext("/gjd/driver", exchange -> {
            // The body is read in full before replying, and every request to this path then gets
            // the same fixed reply, which the app answers with the re-login dialog.
            exchange.getRequestBody().readAllBytes();
            BackendServer.send(exchange, 200, "text/plain", "GJD_E,11,".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        map.startActivityForResult(new Intent(map, SendFeedbackActivity.class), 1);
        SendFeedbackActivity send = next(map, SendFeedbackActivity.class);
        ((android.widget.EditText) send.findViewById(R.id.activity_send_feedback_edit_text)).setText("Hello");
        send.findViewById(R.id.activity_send_feedback_button).performClick();
        assertTrue(texts(dialog()).contains(send.getString(R.string.no_child_relogin)));
        assertTrue(endsTheProcess(() -> click(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(-10000, shadowOf(send).getResultCode());
        Intent launch = shadowOf(send).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Removing the handler ends the forced reply, so the login after the restart can succeed
        // and get a new session key.
        server.http.removeContext("/gjd/driver");
        close(send, map, splash);
        String session = server.account(MSISDN).sessionKey;
        MainMapActivity again = next(restart(launch), MainMapActivity.class);
        until("the family", () -> texts(again).contains("Kasia"));
        // A different session key shows the restart really logged in again.
        assertFalse(session.equals(server.account(MSISDN).sessionKey));
    }

    // ---- the rules these rest on ------------------------------------------------------------------

    @Test
    public void theServersMessageClosesOnlyByItsButtonsAndOneLogsOut() {
        Store.Account account = family();
        account.message = "Your contract ends";
        account.messageButtons.add(new String[]{"Close", "0", ""});
        account.messageButtons.add(new String[]{"Log out", "1", ""});
        MainMapActivity map = logIn(PASSWORD);
        AlertDialog message = (AlertDialog) dialog();
        // The message cannot be dismissed by back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(message).isCancelable());
        // The "0" button shows as the neutral button. The negative button clicked next is the "1"
        // entry, which logs out.
        assertEquals("Close", message.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        back(map, splash);
        // Back from the map returns to the splash, which shows its carousel once the user is
        // logged out.
        until("logged out, the carousel", () -> splash.startLayout.getVisibility() == View.VISIBLE);
        assertNull(InstallationId.getOrCreateInstallationId(false));
    }

    @Test
    public void theOldPasswordMayBeLeftOutOnlyWhenTheServerAskedForTheChange() {
        family().passwordChange = "Change your password";
        MainMapActivity map = logIn(PASSWORD);
        click(DialogInterface.BUTTON_POSITIVE);
        ChangePasswordWithoutOldPasswordActivity change = next(map, ChangePasswordWithoutOldPasswordActivity.class);
        change.newPasswordEdit.setText("NewSecret1");
        shadowOf(change).clickMenuItem(R.id.save);
        assertTrue(texts(dialog()).contains(change.getString(R.string.activity_changePassword_success)));
        // The server clears the change request once the new password is saved.
        assertEquals("", server.account(MSISDN).passwordChange);
        dialog().dismiss();
        close(change);

        // asked once: the prompt is not offered again, and without it the old password is needed
        screens.get(map).pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(map).getNextStartedActivity());
        // Opened directly with no intent, the screen carries no server request. The save therefore
        // needs the old password, fails with the server's message and leaves the password as it
        // was.
        ChangePasswordWithoutOldPasswordActivity again = start(ChangePasswordWithoutOldPasswordActivity.class, null);
        again.newPasswordEdit.setText("Other123");
        shadowOf(again).clickMenuItem(R.id.save);
        assertTrue(texts(dialog()).contains("The old password is wrong"));
        assertEquals("NewSecret1", server.account(MSISDN).password);
    }

    @Test
    public void theAgreementsListNeedsTheRequiredOnesAndComesBeforeThePasswordPrompt() {
        Store.Account account = family();
        account.agreementsRequired = true;
        account.passwordChange = "Change your password";
        MainMapActivity map = logIn(PASSWORD);
        // The negative button of the agreements prompt opens the list instead of accepting
        // everything.
        click(DialogInterface.BUTTON_NEGATIVE);
        AgreementsActivity list = next(map, AgreementsActivity.class);
        list.createAccountButton.performClick();
        assertFalse("the required ones are not ticked", list.isFinishing());
        // Select-all ticks the required agreements whose absence kept the first attempt open.
        list.selectAllCheckBox.setChecked(true);
        list.createAccountButton.performClick();
        // The map is paused while the list returns and resumed afterwards. The password prompt
        // appearing only after that shows it waits until the agreements are saved.
        screens.get(map).pause();
        back(list, map);
        screens.get(map).resume();
        until("saved", () -> !account.agreementsRequired);
        assertEquals(Boolean.TRUE, account.agreements.get(3L));
        assertTrue(texts(dialog()).contains("Change your password"));
    }

    @Test
    public void aCancelledFingerprintAtTheStartFallsBackToTheNumberLogin() {
        family();
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        logIn(PASSWORD);
        // The biometric switch is written straight into the default preferences with commit, which
        // writes at once, so the flag is stored before the restart.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(splash).edit()
                .putBoolean(splash.getString(R.string.activity_gjdPreferences_biometrics_key), true).commit();
        // Closing every open screen before the restart leaves only the new splash running.
        close(screens.keySet().toArray(new android.app.Activity[0]));
        String session = server.account(MSISDN).sessionKey;
        SplashActivity again = restart(new Intent(Intent.ACTION_MAIN));
        until("the fingerprint asked", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A user cancel makes the start fall back to number entry, with the number prefilled and
        // no new session.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        EnterNumberActivity enter = next(again, EnterNumberActivity.class);
        assertEquals(MSISDN, enter.getIntent().getStringExtra("pl.fenlalia.commons.IntentExtras.MSISDN"));
        assertEquals(session, server.account(MSISDN).sessionKey);
    }
}
