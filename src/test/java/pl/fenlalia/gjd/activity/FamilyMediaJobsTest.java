/*
 * Tests four family jobs that go through the phone's media and contacts, each starting from the
 * main map after logging in: the pedometer, picking, cropping and uploading a child's photo,
 * adding a child or a watch contact from the phone book, and playing and recording voice messages.
 * startServer puts one account in the test server's store, family adds Kasia and the watch named
 * Tom to it, and each test then drives the screens while reading and changing the same store
 * objects the server answers from. Any change to the store happens while holding a lock on it.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.analytics.ImageCache;
import app.dialog.PackageViewUtilsKt;
import backend.Store;
import me.itangqi.waveloadingview.WaveLoadingView;
import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd_zwd.R;

/** The family jobs that go through the phone's media and contacts: pedometer, photo, contacts, voice. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMediaJobsTest extends AccountFlow {

    /**
     * Set in startServer for every test; kasia and watch stay null until a test calls family.
     */
    Store.Account account;
    Store.Child kasia;
    Store.Tracker watch;

    @Override
    public void startServer() {
        super.startServer();
        // The store is also read by the server, so it is only changed while holding a lock on it.
        synchronized (server.store) {
            account = server.store.addAccount(MSISDN, PASSWORD, "Anna");
            account.mask = 1;
        }
    }

    @Override
    public Store.Account family() {
        synchronized (server.store) {
            // Tests open the watch's screens by the name "Tom", so that name has to stay in step
            // with the open calls below.
            kasia = server.store.addChild(account, "Kasia", "600300400", "");
            watch = server.store.addTracker(account, "350000011111115", 1, "pink");
            watch.name = "Tom";
        }
        return account;
    }

    /**
     * Grants on the application's shadow, so permission checks made by the screens find the
     * permission already granted; each test grants just before the action that needs it.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // ---- pedometer -----------------------------------------------------------------------------

    @Test
    public void pedometerShowsTheStepsOfTheGoal() {
        // family has to run first, because reportSteps needs watch.id, which only exists once
        // family has added the watch.
        family();
        server.reportSteps(watch.id, 4500);
        MainMapActivity map = logIn();
        PedometerActivity pedometer = open(map, "Tom", R.id.tracker_actions_pedometer, PedometerActivity.class);
        WaveLoadingView wave = pedometer.findViewById(R.id.activity_pedometer_wave_view);
        // The wave's titles are checked before the looper runs; only the progress is checked after
        // one second of main-looper time, so anything the pedometer posts or delays has already
        // run.
        assertEquals("4500", wave.getCenterTitle());
        assertEquals(pedometer.getString(R.string.activity_pedometer_steps_goal_p1, 10000), wave.getTopTitle());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 4500 steps of the 10000 goal is 4500 / 10000 = 45 percent.
        assertEquals(45, wave.getProgressValue());
    }

    // ---- a child's photo ------------------------------------------------------------------------

    @Test
    public void pickCropAndUploadAChildsPhoto() throws Exception {
        family();
        MainMapActivity map = logIn();
        ChildEditActivity edit = open(map, "Kasia", R.id.localizable_actions_edit, ChildEditActivity.class);
        // The storage permission is granted before the photo button is tapped, so the gallery can
        // open without a permission prompt.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.editPhotoButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        // the gallery gives back a picture
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A blank 300 by 300 PNG in the cache directory stands in for the gallery's picture and is
        // returned as a file Uri.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();

        com.theartofdev.edmodo.cropper.CropImageActivity crop = next(edit, com.theartofdev.edmodo.cropper.CropImageActivity.class);
        // Returning from the crop screen to the edit screen is what starts the upload checked
        // below.
        back(crop, edit);
        // The server keeps avatars under "child" followed by the child's id.
        until("uploaded", () -> server.store.avatars.containsKey("child" + kasia.id));
        long id = edit.editedChild.getId();
        until("shown", () -> ImageCache.getInstance().getBitmapById(id) != null);
        byte[] uploaded = server.store.avatars.get("child" + kasia.id);
        // The 300 pixel source comes back 200 pixels wide, so the picture is scaled down before it
        // is uploaded.
        assertEquals(200, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        // assertSame requires the edit screen to show the very bitmap object held in ImageCache,
        // not an equal copy.
        assertSame(ImageCache.getInstance().getBitmapById(id), ((BitmapDrawable) edit.photoImageView.getDrawable()).getBitmap());
    }

    // ---- contacts from the phone book ----------------------------------------------------------

    @Test
    public void addAChildPickedFromThePhonesContacts() {
        // Registers PhoneBook under the contacts authority, so the contact lists query it instead
        // of a real phone book.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);
        MainMapActivity map = logIn();
        // This test adds no family, so the screen the map starts next is AddChildActivity.
        AddChildActivity intro = next(map, AddChildActivity.class);
        intro.findViewById(R.id.activity_register_next).performClick();
        ContactsListActivity contacts = next(intro, ContactsListActivity.class);
        contactRow(contacts).performClick();
        ChildEditActivity edit = next(contacts, ChildEditActivity.class);
        // The picked number is shown grouped with spaces; the child is saved with the digits
        // alone.
        assertEquals("600 555 666", edit.msisdnEditText.getText().toString());
        edit.saveButton.performClick();
        click(Dialog.class, DialogInterface.BUTTON_POSITIVE);
        until("child saved", () -> !account.children.isEmpty());
        // The account had no children before, so the first child is the one just saved.
        Store.Child saved = account.children.values().iterator().next();
        assertEquals(edit.nameEditText.getText().toString(), saved.name);
        assertEquals("600555666", saved.msisdn);
    }

    @Test
    public void addAWatchContactPickedFromThePhonesContacts() {
        family();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);
        MainMapActivity map = logIn();
        SmartWatchContactsActivity list = open(map, "Tom", R.id.tracker_actions_contacts, SmartWatchContactsActivity.class);
        // The add button is only pressed once the list's adapter exists.
        until("loaded", () -> list.adapter != null);
        list.findViewById(R.id.activity_smart_watch_contacts_add_button).performClick();
        SelectSmartWatchContactsActivity pick = next(list, SelectSmartWatchContactsActivity.class);
        contactRow(pick).performClick();
        menu(pick, R.id.save_contacts);
        back(pick, list);
        until("created", () -> watch.contacts.size() == 1);
        // The watch keeps the contact's name and a digits-only phone number.
        assertEquals("EwaNowak", watch.contacts.get(0).name);
        assertEquals("600555666", watch.contacts.get(0).phone);
    }

    // ---- voice chat: play one, record and send one -------------------------------------------------

    @Test
    public void playAVoiceMessageThenRecordAndSendOne() throws Exception {
        family();
        server.reportPosition(watch.id, 52.2, 21.0, 20);
        server.sendVoiceMessage(watch.id, new byte[]{1, 2, 3});
        // Every media source reports 3000 ms, which is why the played row should show
        // formatDuration of 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainMapActivity map = logIn();
        ChatActivity chat = open(map, "Tom", R.id.tracker_actions_chat, ChatActivity.class);
        // More than one item must be listed; the last row is taken as the received voice message.
        until("listed", () -> chat.adapter != null && chat.adapter.getItemCount() > 1);
        ChatAdapter.ChatViewHolder holder = (ChatAdapter.ChatViewHolder) chat.recyclerView.getChildViewHolder(row(chat.recyclerView, chat.adapter.getItemCount() - 1));
        holder.playImage.performClick();
        // the row shown (rebound once the message is read) gives the length of what played
        until("played", () -> shadowOf(chat.adapter.player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // The holder is looked up again because the row is rebound after the message is marked
        // read.
        holder = (ChatAdapter.ChatViewHolder) chat.recyclerView.getChildViewHolder(row(chat.recyclerView, chat.adapter.getItemCount() - 1));
        assertEquals(PackageViewUtilsKt.formatDuration(3, true, false), holder.endTimeText.getText().toString());
        // Playing the message marks it read on the server as well.
        assertTrue(watch.voices.get(0).read);

        grant(Manifest.permission.RECORD_AUDIO);
        chat.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, chat.recordingLayout.getVisibility());
        // what the microphone gave, written where the recorder writes
        Files.write(new File(chat.getRecordingFile()).toPath(), new byte[]{9, 8, 7, 6});
        // Holds the button for just over a second of real time, in step with the up event's time
        // stamp of 1100 ms.
        Thread.sleep(1100);
        chat.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits both for the server to store a second voice and for the chat to list an outgoing
        // VoiceMessage.
        until("sent and listed", () -> watch.voices.size() == 2 && chat.adapter.items.stream()
                .anyMatch(i -> i instanceof VoiceMessage && ((VoiceMessage) i).direction == VoiceMessage.Direction.OUT));
        // The server got exactly the bytes written to the recording file, stored as outgoing.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, watch.voices.get(1).audio);
        assertTrue(watch.voices.get(1).out);
    }
}
