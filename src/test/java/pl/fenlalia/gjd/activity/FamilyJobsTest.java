/*
 * Robolectric tests of the family jobs, run against the server's Store: children, trackers, watch
 * alarms and call blocks, health card, contacts, notification persons and settings, medicines,
 * voice chat, monitor, pulse and text messages. Every test logs in first, and most open their
 * screen from the main map through the inherited helpers. startServer creates the account;
 * family() adds the child Kasia and the trackers Tom and Babcia and keeps them in fields, so tests
 * can read the server-side objects directly. A typical test acts through a screen, waits with
 * until for the store to change, and often reopens the screen to check that it reads the value
 * back.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.analytics.AppPrefs;
import app.contacts.model.Contact;
import app.medicines.reminder.MedicineEditFragment;
import app.ralnevio.fragment.AddPhotoFragment;
import app.ralnevio.fragment.WatchNameFragment;
import app.dialog.PackageViewUtilsKt;
import app.model2.CountValue;
import app.ui.handlers.PulseCheckFragment;
import backend.Store;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd_zwd.R;

/** The family jobs, each from the main map reached by logging in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends AccountFlow {

    /**
     * Set in startServer, so it exists even in a test that never calls family().
     */
    Store.Account account;
    /**
     * kasia, watch and band stay null unless the test calls family();
     * addChildFromTheEmptyMapTypedByHand does not.
     */
    Store.Child kasia;
    Store.Tracker watch, band;

    /**
     * The account is created right after the server starts, under the store's lock, with no
     * children or trackers. The map after login is therefore empty unless family() is called.
     */
    @Override
    public void startServer() {
        super.startServer();
        synchronized (server.store) {
            account = server.store.addAccount(MSISDN, PASSWORD, "Anna");
            // smsTokens starts at 3, and sendATextMessageToAChild expects 2 after one message.
            account.mask = 1;
            account.smsTokens = 3;
        }
    }

    /**
     * Every call adds new objects to the account, so each test calls it at most once. It returns
     * the same account the field holds.
     */
    @Override
    public Store.Account family() {
        synchronized (server.store) {
            // The child and both trackers are added under the store's lock; the trackers get the
            // names the map shows, Tom and Babcia.
            kasia = server.store.addChild(account, "Kasia", "600300400", "");
            watch = server.store.addTracker(account, "350000011111115", 1, "pink");
            watch.name = "Tom";
            band = server.store.addTracker(account, "350000031111111", 3, "black");
            band.name = "Babcia";
        }
        return account;
    }

    /**
     * String.valueOf turns a missing toast into "null" instead of throwing, so the wait simply
     * goes on until the expected text is the latest toast.
     */
    static void toast(String text) {
        until("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    // ---- children ----------------------------------------------------------------------------

    @Test
    public void addChildFromTheEmptyMapTypedByHand() {
        // No family() here, so the map has no one, and its next screen is AddChildActivity.
        MainMapActivity map = logIn();
        AddChildActivity intro = next(map, AddChildActivity.class);
        intro.findViewById(R.id.activity_register_next).performClick();
        ContactsListActivity contacts = next(intro, ContactsListActivity.class);
        contacts.startManualEntry();
        ChildEditActivity edit = next(contacts, ChildEditActivity.class);

        // A number without a name: saving sets the empty-name error on the layout and creates no
        // child.
        edit.msisdnEditText.setText("600111222");
        edit.saveButton.performClick();
        assertEquals(edit.getString(R.string.global_fieldValidation_childNameEmpty), String.valueOf(edit.nameInputLayout.getError()));
        assertTrue(account.children.isEmpty());

        edit.nameEditText.setText("Ola");
        edit.saveButton.performClick();
        // The save is confirmed in a dialog before any request is made.
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        // pendingChildId is set once the server has saved the child.
        until("child saved", () -> edit.pendingChildId != null);
        Store.Child saved = account.children.values().iterator().next();
        assertEquals("Ola", saved.name);
        assertEquals("600111222", saved.msisdn);
        // The next started activity is the invitation SMS; its extras contain the invitation text.
        Intent sms = shadowOf(edit).getNextStartedActivity();
        assertTrue(String.valueOf(sms.getExtras()).contains("invites you"));
        // RESULT_OK is fed back as if the SMS screen had returned, which lets the edit screen
        // finish its flow.
        shadowOf(edit).receiveResult(sms, Activity.RESULT_OK, null);
        back(edit, contacts);
        back(contacts, intro);
        back(intro, map);
        until("the child on the map", () -> texts(map.getWindow().getDecorView()).contains("Ola"));
    }

    @Test
    public void editAndDeleteAChild() {
        family();
        MainMapActivity map = logIn();
        // open selects Kasia on the map and picks the edit action, returning the screen it starts.
        ChildEditActivity edit = open(map, "Kasia", R.id.localizable_actions_edit, ChildEditActivity.class);
        assertEquals("Kasia", edit.nameEditText.getText().toString());
        edit.nameEditText.setText("Kasia2");
        menu(edit, R.id.save_child);
        toast(edit.getString(R.string.activity_childEdit_childSaved));
        // The new name is read from the server's Store.Child, not from the screen.
        assertEquals("Kasia2", kasia.name);
        back(edit, map);

        // Reopening by the new name shows the map picked up the rename.
        ChildEditActivity again = open(map, "Kasia2", R.id.localizable_actions_edit, ChildEditActivity.class);
        menu(again, R.id.remove_child);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> again.isFinishing());
        assertTrue(account.children.isEmpty());
        back(again, map);
        // After deletion the application's own cache no longer holds her id.
        assertNull(GJDApplication.instance.getChild(kasia.id));
    }

    @Test
    public void childNameAndNumberRules() {
        family();
        logIn();
        // Started with a null intent only to reach the validators. Each returns "" when valid and
        // an error text otherwise.
        ChildEditActivity edit = start(ChildEditActivity.class, null);
        assertEquals("", edit.validateName("Ola_2"));
        assertEquals(edit.getString(R.string.global_fieldValidation_childNameEmpty), edit.validateName(""));
        // 31 characters is over the length limit; "Ola_2" passes, so an underscore and digits are
        // allowed.
        assertEquals(edit.getString(R.string.global_fieldValidation_nameIncorrectLength), edit.validateName("A234567890123456789012345678901"));
        assertEquals(edit.getString(R.string.global_fieldValidation_nameIncorrectCharset), edit.validateName("Ola!"));
        // An existing child's name is refused with a message that repeats it.
        assertEquals(edit.getString(R.string.activity_childEdit_childNameDuplicate_p1, "Kasia"), edit.validateName("Kasia"));
        assertEquals("", edit.validateMsisdn("600111222"));
        assertEquals(edit.getString(R.string.global_fieldValidation_childMsisdnEmpty), edit.validateMsisdn(""));
        // Eight digits are refused; nine, as in "600111222", pass.
        assertEquals(edit.getString(R.string.global_fieldValidation_msisdnIncorrect), edit.validateMsisdn("60011122"));
        // the number of a watch already added is answered "it is a watch": the device screen opens
        edit.nameEditText.setText("Zegarek");
        edit.msisdnEditText.setText("600888777");
        synchronized (server.store) {
            // The watch takes the number under the store's lock, after the fields are filled but
            // before saving.
            watch.msisdn = "600888777";
        }
        edit.saveButton.performClick();
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        // Saving a watch's number opens the device screen instead of adding a child, so the
        // account keeps only Kasia.
        next(edit, AddDeviceActivity.class);
        assertEquals(1, account.children.size());
    }

    @Test
    public void askTheChildForTheLocationAgreementAndSendTheApp() {
        family();
        logIn();
        // started as the upsell info screen's actions 19 and 18 start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildActionActivity.class)
                .putExtra("pl.fenlalia.gjd.IntentExtras.ID", kasia.id)
                .putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.LOC_AGREEMENT);
        ChildActionActivity ask = start(ChildActionActivity.class, intent);
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Kasia"));
        ask.findViewById(R.id.activity_child_action_button).performClick();
        until("sent", ask::isFinishing);
        // The request is the first command queued for her.
        assertEquals("AGREE_REQUEST", kasia.commands.get(0));
        assertEquals(ask.getString(R.string.activity_childAction_infoAndSms_onFinish_message), ShadowToast.getTextOfLatestToast());

        // The same intent is reused; putExtra replaces the action extra with SEND_APP.
        ChildActionActivity send = start(ChildActionActivity.class,
                intent.putExtra("pl.fenlalia.gjd.INTENT_ACTION", ChildActionActivity.Action.SEND_APP));
        send.findViewById(R.id.activity_child_action_button).performClick();
        // The started intent carries the actual message intent in EXTRA_INTENT.
        Intent sms = shadowOf(send).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The message text is the resource after htmlToSpanned, compared as a plain string.
        assertEquals(PackageViewUtilsKt.htmlToSpanned(send.getString(R.string.activity_sendApp_sosokSmsMessage)).toString(),
                sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- devices ----------------------------------------------------------------------------

    @Test
    public void addATrackerByTypingItsImei() {
        family();
        MainMapActivity map = logIn();
        AddDeviceActivity add = addDevice(map);
        codeEntered(add, "350000021234568");
        AddTrackerActivity tracker = next(add, AddTrackerActivity.class);
        tracker.findViewById(R.id.activity_add_tracker_instructions_forward_button).performClick();
        // As in the name-rule test, four presses of the initial forward button reach page 2, the
        // name page.
        for (int step = 1; step <= 4; step++) {
            tracker.findViewById(R.id.activity_add_tracker_initial_forward_button).performClick();
        }
        assertEquals(2, tracker.stepFlipper.getDisplayedChild());
        tracker.trackerNameField.setText("Plecak");
        tracker.findViewById(R.id.activity_add_tracker_name_tracker_forward_button).performClick();
        // The last child of the flipper is the finished page.
        until("finished page", () -> tracker.stepFlipper.getDisplayedChild() == tracker.stepFlipper.getChildCount() - 1);
        // The new tracker is found by its IMEI, because the account also holds Tom and Babcia.
        Store.Tracker created = account.trackers.values().stream().filter(t -> t.imei.equals("350000021234568")).findFirst().get();
        assertEquals("Plecak", created.name);
        tracker.findViewById(R.id.actvity_add_tracker_finished_forward_button).performClick();
        back(tracker, add);
        back(add, map);
        until("the tracker on the map", () -> texts(map.getWindow().getDecorView()).contains("Plecak"));
    }

    @Test
    public void setUpAPetTrackerThroughTheWizard() {
        family();
        MainMapActivity map = logIn();
        AddDeviceActivity add = addDevice(map);
        // A different code leads to RalneVioActivity instead of AddTrackerActivity.
        codeEntered(add, "350000042222220");
        RalneVioActivity wizard = next(add, RalneVioActivity.class);
        // The current page is looked up in wizard.pages by the pager's position.
        WatchNameFragment name = (WatchNameFragment) wizard.pages.get(wizard.pager.getCurrentItem());
        name.nameEdit.setText("");
        name.getView().findViewById(R.id.activity_add_smart_watch_name_forward_button).performClick();
        assertEquals(wizard.getString(R.string.activity_addTracker_nameTracker_emptyName), String.valueOf(name.nameLayout.getError()));
        name.nameEdit.setText("Burek");
        name.getView().findViewById(R.id.activity_add_smart_watch_name_forward_button).performClick();
        // The name must reach the server before the wizard moves on to the photo page.
        until("named on the server", () -> account.trackers.values().stream().anyMatch(t -> t.imei.equals("350000042222220") && t.name.equals("Burek")));
        until("the photo page", () -> wizard.pages.get(wizard.pager.getCurrentItem()) instanceof AddPhotoFragment);
        // Jumping to the last page before going back lets the wizard close instead of stepping
        // back one page.
        wizard.pager.setCurrentItem(wizard.pages.size() - 1);
        wizard.onBackPressed();
        back(wizard, add);
        back(add, map);
        until("the pet on the map", () -> texts(map.getWindow().getDecorView()).contains("Burek"));
    }

    @Test
    public void anInvalidImeiIsRefusedAndAKnownOneReported() {
        family();
        MainMapActivity map = logIn();
        AddDeviceActivity add = addDevice(map);
        // Fourteen digits are refused by the app itself with the malformed toast.
        codeEntered(add, "35000002123456");
        toast(add.getString(R.string.activity_scanCode_enterManually_malformed));
        // 15 digits pass the app; the server checks the check digit (and knows models by their prefix)
        codeEntered(add, "350000021234565");
        dialogWith("Unknown device number (IMEI)");
        dialog(Dialog.class).dismiss();
        // An IMEI the account already holds gives a toast and starts no screen.
        codeEntered(add, watch.imei);
        toast(add.getString(R.string.activity_addDevice_deviceAlreadyAdded));
        assertNull(shadowOf(add).peekNextStartedActivity());
    }

    @Test
    public void renameAndDeleteATracker() {
        family();
        MainMapActivity map = logIn();
        DeviceEditActivity edit = open(map, "Tom", R.id.localizable_actions_edit, DeviceEditActivity.class);
        // An empty name sets the error on the layout, and nothing is sent.
        edit.nameEditText.setText("");
        menu(edit, R.id.save_tracker);
        assertEquals(edit.getString(R.string.global_fieldValidation_trackerNameEmpty), String.valueOf(edit.nameInputLayout.getError()));
        edit.nameEditText.setText("Tomek");
        menu(edit, R.id.save_tracker);
        toast(edit.getString(R.string.activity_deviceEdit_deviceSaved));
        assertEquals("Tomek", watch.name);
        back(edit, map);

        DeviceEditActivity again = open(map, "Tomek", R.id.localizable_actions_edit, DeviceEditActivity.class);
        menu(again, R.id.delete_tracker);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        back(again, map);
        assertFalse(account.trackers.containsKey(watch.id));
        // After deletion the application's cache has no tracker with that id.
        assertNull(GJDApplication.instance.getGpsTracker(watch.id));
    }

    // ---- watch settings ------------------------------------------------------------------

    @Test
    public void setAndDeleteTheWatchAlarm() {
        family();
        MainMapActivity map = logIn();
        SmartWatchAlarmActivity alarm = open(map, "Tom", R.id.tracker_actions_alarm, SmartWatchAlarmActivity.class);
        // alarms stays null until the watch's alarms are loaded; with none, the empty layout is
        // shown.
        until("alarms loaded", () -> alarm.alarms != null);
        assertEquals(View.VISIBLE, alarm.noAlarmLayout.getVisibility());
        alarm.addButton.performClick();
        alarm.timePicker.setCurrentHour(7);
        alarm.timePicker.setCurrentMinute(30);
        // Toggles 0 and 4 select two days for the 07:30 alarm.
        alarm.dayToggleButtons.get(0).performClick();
        alarm.dayToggleButtons.get(4).performClick();
        menu(alarm, R.id.save_alarm);
        toast(alarm.getString(R.string.alarm_set_several_days));
        assertEquals(1, watch.alarms.size());
        long[] saved = watch.alarms.get(0);
        // Fields 2 to 8 of the stored alarm hold one flag per day toggle, in button order, so
        // toggles 0 and 4 give "1000100".
        assertEquals("1000100", "" + saved[2] + saved[3] + saved[4] + saved[5] + saved[6] + saved[7] + saved[8]);
        back(alarm, map);

        // the reply comes before the screen's first frame, which builds its menu
        select(map, "Tom", R.id.tracker_actions_alarm);
        // The controller is driven by hand up to resume, without visible(), and added to the
        // inherited screens map keyed by the activity.
        org.robolectric.android.controller.ActivityController<SmartWatchAlarmActivity> reopened = Robolectric.buildActivity(
                SmartWatchAlarmActivity.class, shadowOf(map).getNextStartedActivity()).create().start().postCreate(null).resume();
        SmartWatchAlarmActivity again = reopened.get();
        screens.put(again, reopened);
        until("alarm shown", () -> again.alarms != null);
        reopened.visible();
        // The delete item appears only once the loaded alarm is shown after visible().
        until("its delete item", () -> again.deleteMenuItem != null && again.deleteMenuItem.isVisible());
        assertEquals(View.VISIBLE, again.addAlarmLayout.getVisibility());
        assertEquals(7, (int) again.timePicker.getCurrentHour());
        assertEquals(30, (int) again.timePicker.getCurrentMinute());
        // Toggle 4 is checked and toggle 1 is not, as saved.
        assertTrue(again.dayToggleButtons.get(4).isChecked() && !again.dayToggleButtons.get(1).isChecked());
        menu(again, R.id.delete_alarm);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("empty state", () -> again.noAlarmLayout.getVisibility() == View.VISIBLE);
        assertTrue(watch.alarms.isEmpty());
    }

    @Test
    public void alarmDaysAndTheOneTimeAlarm() {
        family();
        MainMapActivity map = logIn();
        SmartWatchAlarmActivity alarm = open(map, "Tom", R.id.tracker_actions_alarm, SmartWatchAlarmActivity.class);
        until("alarms loaded", () -> alarm.alarms != null);
        alarm.addButton.performClick();
        // Toggles 6 and 1 are listed as Tuesday then Sunday, so toggle 1 is Tuesday and toggle 6
        // is Sunday. The expected text joins the names with a comma and two spaces.
        alarm.dayToggleButtons.get(6).performClick();
        alarm.dayToggleButtons.get(1).performClick();
        String[] names = new java.text.DateFormatSymbols().getShortWeekdays();
        assertEquals(alarm.getString(R.string.alarm_set_days) + " " + names[java.util.Calendar.TUESDAY] + ",  "
                + names[java.util.Calendar.SUNDAY], alarm.frequencyTextView.getText().toString());
        // Unchecking both days turns the alarm back into a one-time alarm.
        alarm.dayToggleButtons.get(6).performClick();
        alarm.dayToggleButtons.get(1).performClick();
        assertEquals(alarm.getString(R.string.alarm_set_once), alarm.frequencyTextView.getText().toString());
        // no day: a one-time alarm, and the toast counts down to it
        java.util.Calendar in90 = java.util.Calendar.getInstance();
        // The alarm is set 90 minutes ahead. The picker keeps only the hour and minute, dropping
        // the current seconds, so the toast may count 1 h 29 or 1 h 30 min.
        in90.add(java.util.Calendar.MINUTE, 90);
        alarm.timePicker.setCurrentHour(in90.get(java.util.Calendar.HOUR_OF_DAY));
        alarm.timePicker.setCurrentMinute(in90.get(java.util.Calendar.MINUTE));
        menu(alarm, R.id.save_alarm);
        until("saved", alarm::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).matches(alarm.getString(R.string.alarm_set_toast) + " 1 h (29|30) min.*"));
        // Elements 2 to 8 are copied and their digits joined; all seven are 0 for a one-time
        // alarm.
        assertEquals("0000000", java.util.Arrays.toString(java.util.Arrays.copyOfRange(watch.alarms.get(0), 2, 9)).replaceAll("\\D", ""));
    }

    @Test
    public void blockCallHoursTheServerRefusesKeepTheScreenOpen() {
        family();
        MainMapActivity map = logIn();
        BlockCallsActivity block = open(map, "Tom", R.id.tracker_actions_block_calls, BlockCallsActivity.class);
        until("loaded", () -> block.blockedCalls != null);
        block.blockSwitch.setChecked(true);
        // "8" is not in HH:MM form. The server refuses it with "Invalid time", the screen stays
        // open and nothing is stored.
        block.fromHourButton.setText("8");
        block.onBackPressed();
        dialogWith("Invalid time");
        assertFalse(block.isFinishing());
        assertTrue(watch.blocks.isEmpty());
        // the picker writes zero-padded hours
        dialog(Dialog.class).dismiss();
        block.fromHourButton.setText("07:05");
        block.fromHourButton.performClick();
        // Choosing 9:05 in the picker writes "09:05" to the button.
        dialog(android.app.TimePickerDialog.class).updateTime(9, 5);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:05", block.fromHourButton.getText().toString());
    }

    @Test
    public void blockCallsAreSavedOnLeaving() {
        family();
        MainMapActivity map = logIn();
        BlockCallsActivity block = open(map, "Tom", R.id.tracker_actions_block_calls, BlockCallsActivity.class);
        until("loaded", () -> block.blockedCalls != null);
        assertFalse(block.blockSwitch.isChecked());
        block.blockSwitch.setChecked(true);
        // Nothing is sent until the screen is left; leaving sends the block, and the toast
        // confirms it.
        block.fromHourButton.setText("08:00");
        block.toHourButton.setText("14:30");
        block.onBackPressed();
        toast(block.getString(R.string.activity_block_calls_on_toast));
        // Fields 1 and 2 of the stored block are the start and end times.
        assertEquals("08:00", watch.blocks.get(0)[1]);
        assertEquals("14:30", watch.blocks.get(0)[2]);
        back(block, map);

        BlockCallsActivity again = open(map, "Tom", R.id.tracker_actions_block_calls, BlockCallsActivity.class);
        until("block shown", () -> again.blockSwitch.isChecked());
        assertEquals("08:00", again.fromHourButton.getText().toString());
        assertEquals("14:30", again.toHourButton.getText().toString());
        // Switching the block off and leaving removes it from the watch.
        again.blockSwitch.setChecked(false);
        again.onBackPressed();
        toast(again.getString(R.string.activity_block_calls_off_toast));
        assertTrue(watch.blocks.isEmpty());
    }

    @Test
    public void fillAndReadBackTheHealthCard() {
        family();
        MainMapActivity map = logIn();
        HealthCardActivity card = open(map, "Babcia", R.id.tracker_actions_health_card, HealthCardActivity.class);
        // With no card, filledView is GONE and emptyView is shown.
        until("empty prompt", () -> card.filledView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, card.emptyView.getVisibility());
        card.findViewById(R.id.activity_health_card_empty_view_create_button).performClick();
        View save = card.findViewById(R.id.activity_health_card_filled_save_button);
        // Saving without a name sets the required-field error on the name layout.
        save.performClick();
        assertEquals(card.getString(R.string.edit_text_error_required), String.valueOf(card.nameInputLayout.getError()));
        card.nameEditText.setText("Maria Nowak");
        card.weightEditText.setText("61.5");
        card.allergiesEditText.setText("penicillin");
        save.performClick();
        // healthCard stays null on the band until the save reaches the server.
        until("saved", () -> band.healthCard != null);
        assertEquals("Maria Nowak", String.valueOf(band.healthCard.get("name")));

        HealthCardActivity again = open(map, "Babcia", R.id.tracker_actions_health_card, HealthCardActivity.class);
        until("form", () -> again.emptyView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.filledView.getVisibility());
        assertEquals("Maria Nowak", again.nameEditText.getText().toString());
        assertEquals("61.5", again.weightEditText.getText().toString());
        assertEquals("penicillin", again.allergiesEditText.getText().toString());
    }

    @Test
    public void aHealthCardWithAnUnreadableWeightIsSavedWithoutIt() {
        family();
        MainMapActivity map = logIn();
        HealthCardActivity card = open(map, "Babcia", R.id.tracker_actions_health_card, HealthCardActivity.class);
        until("empty prompt", () -> card.filledView.getVisibility() == View.GONE);
        card.findViewById(R.id.activity_health_card_empty_view_create_button).performClick();
        card.nameEditText.setText("Maria Nowak");
        // "." cannot be read as a weight; the card is saved anyway, with no weight key.
        card.weightEditText.setText(".");
        card.findViewById(R.id.activity_health_card_filled_save_button).performClick();
        until("saved", () -> band.healthCard != null);
        assertNull(band.healthCard.get("weight"));
    }

    // ---- contacts and notification persons -------------------------------------------------

    @Test
    public void watchContactsAddFromThePhoneBookEditAndDelete() {
        family();
        MainMapActivity map = logIn();
        SmartWatchContactsActivity list = open(map, "Tom", R.id.tracker_actions_contacts, SmartWatchContactsActivity.class);
        until("loaded", () -> list.adapter != null);
        list.findViewById(R.id.activity_smart_watch_contacts_add_button).performClick();
        SelectSmartWatchContactsActivity pick = next(list, SelectSmartWatchContactsActivity.class);
        // A phone-book contact is built directly, its number held in keywords, and checked through
        // the picker's listener.
        Contact mum = new Contact();
        mum.displayName = "Mama Kowalska Nowak";
        mum.keywords.add("600555666");
        pick.getOnItemCheckedListener().onItemChecked(mum, true);
        menu(pick, R.id.save_contacts);
        back(pick, list);
        until("created and listed", () -> watch.contacts.size() == 1 && list.adapter.contacts.size() == 1);
        // "Mama Kowalska Nowak" is stored as "MamaKowalskaNo": spaces are removed and 17 letters
        // are cut to 14.
        assertEquals("MamaKowalskaNo", watch.contacts.get(0).name);
        assertEquals("600555666", watch.contacts.get(0).phone);

        // Tapping the first row opens the contact editor.
        row(list.recyclerView, 0).performClick();
        SmartWatchContactEditActivity edit = next(list, SmartWatchContactEditActivity.class);
        edit.nameEditText.setText("Mama");
        edit.sosCheckBox.setChecked(false);
        menu(edit, R.id.save_contact);
        back(edit, list);
        toast(list.getString(R.string.activity_smartWatchContacts_contactChanged));
        assertEquals("Mama", watch.contacts.get(0).name);
        // Unchecking the SOS box is saved as selected = false.
        assertFalse(watch.contacts.get(0).selected);

        row(list.recyclerView, 0).performClick();
        SmartWatchContactEditActivity delete = next(list, SmartWatchContactEditActivity.class);
        menu(delete, R.id.delete_contact);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        back(delete, list);
        until("deleted", () -> watch.contacts.isEmpty() && list.adapter.contacts.isEmpty());
    }

    @Test
    public void notificationPersonsAddEditDelete() {
        family();
        MainMapActivity map = logIn();
        NotificationPersonsListActivity list = open(map, "Kasia", R.id.child_actions_notifications_settings, NotificationPersonsListActivity.class);
        // The flipper's child 0 is the empty state, and child 1 is the list.
        until("empty list", () -> list.flipper.getVisibility() == View.VISIBLE);
        assertEquals(0, list.flipper.getDisplayedChild());
        menu(list, R.id.add);
        NotificationPersonAddActivity add = next(list, NotificationPersonAddActivity.class);
        add.launchEditor();
        NotificationPersonEditActivity edit = next(add, NotificationPersonEditActivity.class);
        // A number without a name shows the name-empty dialog and saves nothing.
        edit.msisdnInput.setText("600999111");
        menu(edit, R.id.save);
        dialogWith(edit.getString(R.string.global_fieldValidation_nameEmpty));
        dialog(Dialog.class).dismiss();
        edit.nameInput.setText("Dziadek");
        edit.statusSpinner.setSelection(1);
        menu(edit, R.id.save);
        back(edit, add);
        back(add, list);
        until("listed", () -> list.flipper.getDisplayedChild() == 1);
        Store.Person person = kasia.persons.get(0);
        assertEquals("Dziadek", person.first);
        // The number is stored in the person's last field, and the name in first.
        assertEquals("600999111", person.last);
        ListView persons = list.findViewById(R.id.notification_persons_list_view);
        assertTrue(texts(persons.getAdapter().getView(0, null, persons)).contains("Dziadek"));

        persons.performItemClick(null, 0, 0);
        NotificationPersonEditActivity change = next(list, NotificationPersonEditActivity.class);
        // The status chosen as 1 is read back by the editor.
        assertEquals(1, change.statusSpinner.getSelectedItemPosition());
        change.nameInput.setText("Dziadek Jan");
        menu(change, R.id.save);
        back(change, list);
        assertEquals("Dziadek Jan", person.first);

        until("relisted", () -> persons.getAdapter() != null && texts(persons.getAdapter().getView(0, null, persons)).contains("Dziadek Jan"));
        // The delete icon is taken from a freshly built row view for position 0.
        persons.getAdapter().getView(0, null, persons).findViewById(R.id.activity_notification_persons_list_entry_delete_image_view).performClick();
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> kasia.persons.isEmpty() && list.flipper.getDisplayedChild() == 0);
    }

    @Test
    public void notificationSettingsOnTheServerAndOnThePhone() {
        family();
        // notifications[0] is set false before login. The screen's email switch then starts
        // unchecked, while SMS loads checked.
        account.notifications[0] = false;
        logIn();
        // started as the upsell info screen's action 12 starts it
        NotificationSettingsActivity settings = start(NotificationSettingsActivity.class, null);
        until("loaded", () -> settings.smsSwitch.isChecked());
        assertFalse(settings.emailSwitch.isChecked());
        settings.emailSwitch.performClick();
        settings.lowBatterySwitch.performClick();
        // After the email and low-battery clicks, the store has index 0 true and index 6 false.
        until("saved", () -> account.notifications[0] && !account.notifications[6]);
        // The sound switch changes only the local preference, flipping its current value.
        boolean sound = AppPrefs.isSoundEnabled();
        settings.soundSwitch.performClick();
        assertEquals(!sound, AppPrefs.isSoundEnabled());
    }

    // ---- medicines -------------------------------------------------------------------------------

    static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addSwitchEditAndDeleteAMedicine() {
        family();
        MainMapActivity map = logIn();
        MedicinesReminderActivity meds = open(map, "Babcia", R.id.tracker_actions_medicines_reminder, MedicinesReminderActivity.class);
        until("list", () -> meds.medicinesFragment != null && meds.medicinesFragment.emptyView != null);
        assertEquals(View.VISIBLE, meds.medicinesFragment.emptyView.getVisibility());
        meds.medicinesFragment.addButton.performClick();
        until("editor", () -> fragment(meds.getSupportFragmentManager(), MedicineEditFragment.class) != null);
        MedicineEditFragment edit = fragment(meds.getSupportFragmentManager(), MedicineEditFragment.class);
        View save = edit.getView().findViewById(R.id.fragment_medicine_save_button);
        // Saving with no day chosen sets the no-days error on the days layout.
        save.performClick();
        assertEquals(edit.getString(R.string.fragment_medicine_edit_no_days_error), String.valueOf(edit.daysLayout.getError()));
        edit.nameInput.setText("Aspirin");
        edit.dayButtons.get(0).setChecked(true);
        // Day 0 with an 08:00 hour is stored as days "1000000".
        edit.hoursAdapter.addHour("08:00");
        save.performClick();
        until("saved and listed", () -> band.medicines.size() == 1 && meds.medicines.size() == 1);
        until("back on the list", () -> fragment(meds.getSupportFragmentManager(), MedicineEditFragment.class) == null
                && texts(meds).contains("Aspirin"));
        assertEquals("Aspirin", band.medicines.get(0).get("name"));
        assertEquals("1000000", band.medicines.get(0).get("days"));
        assertEquals(View.GONE, meds.medicinesFragment.emptyView.getVisibility());

        // The adapter's switch callback is called directly with a null view to turn the reminder
        // off.
        meds.medicinesFragment.adapter.onReminderChecked(meds.medicines.get(0), null, false);
        until("switched off", () -> Boolean.FALSE.equals(band.medicines.get(0).get("active")));

        // Selecting the item opens the editor; idling the looper lets the fragment attach before
        // medicineFragment is read.
        meds.onItemSelected(meds.medicines.get(0));
        ShadowLooper.idleMainLooper();
        MedicineEditFragment again = meds.medicineFragment;
        assertEquals("Aspirin", again.nameInput.getText().toString());
        // A RoboMenuItem feeds the delete option straight to the fragment, followed by the
        // confirmation.
        again.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.delete_medicine));
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> band.medicines.isEmpty() && meds.medicines.isEmpty());
    }

    // ---- voice chat --------------------------------------------------------------------------------

    static long voices(ChatActivity chat) {
        // Returns -1 before the adapter exists, so waits on a count fail until the chat is loaded.
        // Only VoiceMessage items are counted, not other entries.
        return chat.adapter == null ? -1 : chat.adapter.items.stream().filter(i -> i instanceof VoiceMessage).count();
    }

    @Test
    public void chatListsPollsAndDeletesVoiceMessages() {
        family();
        server.reportPosition(watch.id, 52.2, 21.0, 20);
        server.sendVoiceMessage(watch.id, new byte[]{1, 2, 3});
        MainMapActivity map = logIn();
        ChatActivity chat = open(map, "Tom", R.id.tracker_actions_chat, ChatActivity.class);
        until("listed", () -> voices(chat) == 1);
        server.sendVoiceMessage(watch.id, new byte[]{4, 5});
        // The second message arrives after the screen opened, so it is found by the chat's own
        // polling.
        until("the new message polled", () -> voices(chat) == 2);

        // long press on the first message starts the deletion mode
        View first = row(chat.recyclerView, chat.adapter.items.indexOf(chat.adapter.items.stream().filter(i -> i instanceof VoiceMessage).findFirst().get()));
        // The touch lands 5 px inside the row's top-left corner.
        float x = first.getLeft() + 5, y = first.getTop() + 5;
        chat.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of main-looper time between down and up makes the press long enough to start
        // the selection mode.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        chat.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(chat.actionMode);
        assertEquals(1, chat.adapter.getSelectedCount());
        // Confirming deletes the one selected message, leaving the other on the watch and in the
        // list.
        ChatActivity.confirmDeletion(chat);
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("deleted", () -> watch.voices.size() == 1 && voices(chat) == 1);
    }

    @Test
    public void chatUpsellPreviewShowsTheInfoScreenAndSamples() throws Exception {
        family();
        logIn();
        // The upsell schema is downloaded before the screen starts, so the preview can read it.
        PackageViewUtilsKt.downloadUpsellSchema(RuntimeEnvironment.getApplication());
        // started with the extra its callers would put: the chat's info screen (100 + its function)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUnavailableActivity.class)
                .putExtra("pl.fenlalia.gjd.IntentExtras.ID", -watch.id)
                .putExtra("pl.fenlalia.gjd.IntentExtras.FUNCTIONALITY_ACCESS_RESPONSE", new CountValue(0, 108));
        ChatUnavailableActivity preview = start(ChatUnavailableActivity.class, intent);
        assertEquals("See packages", ((TextView) preview.findViewById(R.id.activity_chat_unavailable_button)).getText().toString());
        assertEquals(3, ((RecyclerView) preview.findViewById(R.id.activity_chat_unavailable_recycler_view)).getAdapter().getItemCount());
        // The screen also sets the result code asserted here.
        assertEquals(-10017, shadowOf(preview).getResultCode());
    }

    // ---- find watch (monitor) -----------------------------------------------------------------------

    @Test
    public void monitorTheWatch() {
        family();
        MainMapActivity map = logIn();
        MonitorInfoActivity monitor = open(map, "Tom", R.id.tracker_actions_monitor, MonitorInfoActivity.class);
        monitor.findViewById(R.id.activity_monitor_info_button).performClick();
        until("finished", monitor::isFinishing);
        // The toast is formatted with the watch's name, and MONITOR is the first command queued
        // for it.
        assertEquals(monitor.getString(R.string.activity_monitorInfo_onFinish_message_p1, "Tom"), ShadowToast.getTextOfLatestToast());
        assertEquals("MONITOR", watch.commands.get(0));
    }

    // ---- pulse -------------------------------------------------------------------------------------

    @Test
    public void checkThePulseAndShowWhatTheWatchMeasured() {
        family();
        MainMapActivity map = logIn();
        select(map, "Tom", R.id.tracker_actions_pulse);
        // The pulse fragment is found with fragment() among the map's fragments and their
        // children.
        until("pulse screen", () -> fragment(map.getSupportFragmentManager(), PulseCheckFragment.class) != null);
        PulseCheckFragment pulse = fragment(map.getSupportFragmentManager(), PulseCheckFragment.class);
        pulse.checkButton.performClick();
        until("asked", () -> watch.commands.contains("PULSE"));
        // After the request the checking layout is shown until a value arrives.
        assertEquals(View.VISIBLE, pulse.checkingLayout.getVisibility());
        server.reportPulse(watch.id, 72);
        // The ping service is created after the pulse of 72 is reported; the wait below then
        // expects 72 on the fragment.
        Robolectric.buildService(GJDPingService.class).create();
        until("shown", () -> pulse.checkedLayout.getVisibility() == View.VISIBLE && "72".equals(pulse.pulseValueView.getText().toString()));
    }

    // ---- text message --------------------------------------------------------------------------

    @Test
    public void sendATextMessageToAChild() {
        family();
        MainMapActivity map = logIn();
        SendMessageActivity send = open(map, "Kasia", R.id.child_actions_send_sms, SendMessageActivity.class);
        View button = send.findViewById(R.id.activity_message_send_button);
        button.performClick();
        // Sending an empty message shows the invalid-content dialog and sends nothing.
        dialogWith(send.getString(R.string.activity_sendMessage_invalidContent));
        dialog(Dialog.class).dismiss();
        send.messageEditText.setText("Come home for dinner");
        button.performClick();
        until("sent", () -> !kasia.sms.isEmpty());
        assertEquals("Come home for dinner", kasia.sms.get(0));
        dialogWith("Message sent");
        // One message used one of the three SMS tokens.
        assertEquals(2, account.smsTokens);
    }

    @Test
    public void messageLengthRule() {
        family();
        MainMapActivity map = logIn();
        SendMessageActivity send = open(map, "Kasia", R.id.child_actions_send_sms, SendMessageActivity.class);
        assertTrue(send.validateMessage("x"));
        // 150 characters pass and 151 fail; an empty text and one containing "<" are refused.
        assertTrue(send.validateMessage(new String(new char[150]).replace('\0', 'a')));
        assertFalse(send.validateMessage(new String(new char[151]).replace('\0', 'a')));
        assertFalse(send.validateMessage(""));
        assertFalse(send.validateMessage("a <b>"));
    }
}
