/*
 * Drives the main map with Robolectric against an in-process test server to check the screens it
 * opens for an alert's photo and videos, for auto localization and for location accessories.
 * alertsWithMedia seeds the shared server store with two children, their alerts and their
 * attachments, and only then logs in. details opens one child's alert details from the map and
 * waits for its tiles. plays compares the video view's path with the cache file the viewer wrote.
 * The tests change server.store or the account directly, under the store's lock where the server
 * shares it, and use until to wait for results that arrive after each action.
 */
package pl.fenlalia.gjd.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import backend.Store;
import pl.fenlalia.gjd_zwd.R;

/** Map jobs of the details screens (media viewer, auto localization, location accessories), from the main map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDetailsJobTest extends AccountFlow {

    /** Android creates the manifest's providers (Picasso's among them) as the process starts; Robolectric on first use. */
    @Before
    public void startProviders() {
        // Asking for a client of this authority and closing it at once makes Robolectric create
        // the provider now, as a device would at process start, so it exists before the first
        // screen loads an image.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("pl.fenlalia.gjd_zwd.com.squareup.picasso").close();
    }

    /**
     * Fixed bytes served as each video's content; the first test reads the viewer's cached
     * clip1.mp4 back and compares it with this array byte for byte.
     */
    static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /** A 3×2 red PNG. */
    static byte[] png() {
        // ARGB_8888 keeps full colour, so after the PNG round trip a pixel reads back exactly as
        // Color.RED.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same bytes serve as both the photo and every thumbnail in alertsWithMedia.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Kasia's SOS with a photo and Ola's with two videos, then the main map. */
    MainMapActivity alertsWithMedia() {
        // The account's first child by iteration order gets the photo alert; the second child is
        // added under the store's lock because the server shares that store.
        Store.Account account = family();
        Store.Child kasia = account.children.values().iterator().next();
        Store.Child ola;
        synchronized (server.store) {
            ola = server.store.addChild(account, "Ola", "600300401", "");
            ola.lat = 52.3;
        }
        server.raiseAlert(kasia.id, 1);
        server.raiseAlert(ola.id, 1);
        server.attachMedia(kasia.id, "photo.png", false, png(), png(), 0);
        // The arguments are name, video flag, content, thumbnail and duration in ms; 65000 ms for
        // the second clip is what its tile shows as 1 min 5 s.
        server.attachMedia(ola.id, "clip1", true, MP4, png(), 5000);
        server.attachMedia(ola.id, "clip2", true, MP4, png(), 65000);
        // Logging in last means the map's first load already sees both alerts and their media.
        return logIn(PASSWORD);
    }

    /** The child's alert details, opened from the alert strip of the map, once its media tiles are in. */
    static HistoryItemDetailsActivity details(MainMapActivity map, String child, int tiles) {
        select(map, child);
        // The strip must be visible and name this child, so the details button acts on that
        // child's alert and not on the other one.
        until("the alert strip", () -> map.alertContainer.getVisibility() == View.VISIBLE && texts(map.alertContainer).contains(child));
        map.alertDetailsButton.performClick();
        HistoryItemDetailsActivity details = next(map, HistoryItemDetailsActivity.class);
        // Waiting for the exact tile count means the caller's getChildAt by index finds a tile.
        until("the tiles", () -> details.attachmentsList.getChildCount() == tiles);
        return details;
    }

    static boolean plays(MediaViewerActivity viewer, String fileName) {
        // The viewer should play the cached file named after the attachment plus .mp4; equals on a
        // null video path gives false, so until keeps waiting.
        return new File(viewer.getCacheDir(), fileName + ".mp4").getPath().equals(shadowOf(viewer.videoView).getVideoPath());
    }

    // ---- the media viewer -------------------------------------------------------------------

    @Test
    public void anAlertsPhotoAndVideosOpenFromTheirTiles() throws Exception {
        MainMapActivity map = alertsWithMedia();
        HistoryItemDetailsActivity kasias = details(map, "Kasia", 1);
        kasias.attachmentsList.getChildAt(0).performClick();
        MediaViewerActivity photo = next(kasias, MediaViewerActivity.class);
        // The progress layout going GONE marks the photo as loaded, after which the ImageView
        // holds a BitmapDrawable.
        until("the photo", () -> photo.findViewById(R.id.activity_media_viewer_progress_layout).getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) photo.imageView.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(1, 1));
        // Back on the first child's details; the map is then used again for the second child's
        // alert.
        close(photo, kasias);

        HistoryItemDetailsActivity olas = details(map, "Ola", 2);
        assertTrue(texts(olas.attachmentsList).contains("1 min 5 s"));
        olas.attachmentsList.getChildAt(0).performClick();
        MediaViewerActivity video = next(olas, MediaViewerActivity.class);
        until("the first video", () -> plays(video, "clip1"));
        // The cached file must hold exactly the served bytes before playback is checked.
        assertArrayEquals(MP4, Files.readAllBytes(new File(video.getCacheDir(), "clip1.mp4").toPath()));
        // The shadow never prepares media itself, so the test fires onPrepared by hand; the viewer
        // has to start playback in that callback for the START state to hold.
        shadowOf(video.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video.videoView).getCurrentVideoState());
        // the list plays in order, and the viewer closes after the last
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);
        until("the second video", () -> plays(video, "clip2"));
        // Completing the last clip finishes the viewer instead of looping back to the first.
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    // ---- auto localization (nothing in the app starts it: from its intent) ------------------

    @Test
    public void autoLocalizationIsUpsoldWithoutAPackageAndSavedWithOne() {
        Store.Account account = family();
        MainMapActivity map = logIn(PASSWORD);
        AutoLocalizationActivity free = start(AutoLocalizationActivity.class, new Intent(map, AutoLocalizationActivity.class));
        // Waits for pendingUpsell to be set, the state the account without the package reaches
        // before the switch is touched.
        until("the settings", () -> free.rootView.getVisibility() == View.VISIBLE && free.pendingUpsell != null);
        free.intervalSwitch.setChecked(true);
        next(free, InfoScreenActivity.class);
        // Without the package, switching on opens the info screen, flips the switch back off and
        // leaves the stored interval at 0.
        assertFalse(free.intervalSwitch.isChecked());
        assertEquals(0, account.autoInterval);

        // A mask of 1 gives the account the package, as in the history tests.
        account.mask = 1;
        AutoLocalizationActivity paid = start(AutoLocalizationActivity.class, new Intent(map, AutoLocalizationActivity.class));
        until("the settings", () -> paid.rootView.getVisibility() == View.VISIBLE);
        // Progress p maps to (p + 1) × 15 minutes, matching 45 loaded as progress 2 in the last
        // test: progress 1 gives 30.
        paid.seekBar.setProgress(1);
        paid.intervalSwitch.setChecked(true);
        // The switch saves at once, with an empty start meaning the whole day.
        until("on at once, all day", () -> account.autoInterval == 30 && account.autoStart.isEmpty());
        paid.radioCustom.setChecked(true);
        paid.startText.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Custom hours reach the server only through the save menu item, which also closes the
        // screen; the end stays at 16:00 because only the start was picked.
        shadowOf(paid).clickMenuItem(R.id.save);
        until("the hours saved", () -> "07:30".equals(account.autoStart));
        assertEquals("16:00", account.autoEnd);
        until("closed", paid::isFinishing);
    }

    // ---- location accessories (nothing in the app starts it: from its intent) ---------------

    @Test
    public void anAccessoryAddedFromTheAccessoriesPageIsHandedBack() {
        Store.Account account = family();
        MainMapActivity map = logIn(PASSWORD);
        String url = map.getString(R.string.store_url);
        // Started for a result with request code 1 so the shadow records what the accessories
        // screen hands back; the URL extra is what its WebView must load.
        map.startActivityForResult(new Intent(map, LocationAccessoriesActivity.class).putExtra("pl.fenlalia.gjd.IntentExtras.URL", url), 1);
        LocationAccessoriesActivity accessories = next(map, LocationAccessoriesActivity.class);
        assertEquals(url, shadowOf(accessories.webView).getLastLoadedUrl());
        shadowOf(accessories).clickMenuItem(R.id.add_accessory);
        AddDeviceActivity add = next(accessories, AddDeviceActivity.class);
        // The entered code leads from the add-device screen to the tracker setup screen.
        codeEntered(add, "350000021234568");
        AddTrackerActivity tracker = next(add, AddTrackerActivity.class);
        // The instructions page is passed, then four forward clicks walk the initial steps to the
        // naming page.
        tracker.findViewById(R.id.activity_add_tracker_instructions_forward_button).performClick();
        for (int step = 1; step <= 4; step++) {
            tracker.findViewById(R.id.activity_add_tracker_initial_forward_button).performClick();
        }
        tracker.trackerNameField.setText("Belt");
        tracker.findViewById(R.id.activity_add_tracker_name_tracker_forward_button).performClick();
        // The finished page is the flipper's last child; its forward button only works once it is
        // shown.
        until("finished page", () -> tracker.stepFlipper.getDisplayedChild() == tracker.stepFlipper.getChildCount() - 1);
        tracker.findViewById(R.id.actvity_add_tracker_finished_forward_button).performClick();
        back(tracker, add);
        back(add, accessories);
        until("handed back", accessories::isFinishing);
        // The tracker is found by the name typed; get() fails the test if no tracker was saved
        // under that name.
        Store.Tracker belt = account.trackers.values().stream().filter(t -> "Belt".equals(t.name)).findFirst().get();
        assertEquals(-29, shadowOf(accessories).getResultCode());
        // The id is compared as an absolute value, so only its magnitude is checked, not its sign.
        assertEquals(belt.id, Math.abs(shadowOf(accessories).getResultIntent().getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", 0)));
    }

    // ---- rules the jobs rest on -----------------------------------------------------------------

    /** A file gone from the server: the photo shows an error, the video a toast, and no cached file is left. */
    @Test
    public void mediaThatCannotBeFetched() {
        MainMapActivity map = alertsWithMedia();
        HistoryItemDetailsActivity kasias = details(map, "Kasia", 1);
        // Both details screens are opened while the media still exist, so their tiles are built
        // before the server loses the files.
        HistoryItemDetailsActivity olas = details(map, "Ola", 2);
        synchronized (server.store) {
            // Emptying every history point's media list on the server makes every later fetch
            // fail.
            server.store.objects.values().forEach(o -> o.history.forEach(p -> p.media.clear()));
        }
        kasias.attachmentsList.getChildAt(0).performClick();
        MediaViewerActivity photo = next(kasias, MediaViewerActivity.class);
        // The photo's failure appears as text in a dialog, not as a toast.
        assertTrue(texts(dialog()).contains(photo.getString(R.string.activity_mediaViewer_attachmentLoadingErrorMessage)));

        olas.attachmentsList.getChildAt(1).performClick();
        MediaViewerActivity video = next(olas, MediaViewerActivity.class);
        until("the toast", () -> video.getString(R.string.activity_chat_adapter_unknownError_message).equals(ShadowToast.getTextOfLatestToast()));
        // A failed video fetch leaves no partial clip2.mp4 in the cache.
        assertFalse(new File(video.getCacheDir(), "clip2.mp4").exists());
    }

    /** Stored settings are shown (interval 45 = 3 steps of 15, custom hours); switching off saves 0 at once and stays open. */
    @Test
    public void autoLocalizationSettingsLoadAndSwitchOff() {
        Store.Account account = family();
        account.mask = 1;
        account.autoInterval = 45;
        account.autoStart = "07:00";
        account.autoEnd = "19:00";
        MainMapActivity map = logIn(PASSWORD);
        AutoLocalizationActivity auto = start(AutoLocalizationActivity.class, new Intent(map, AutoLocalizationActivity.class));
        until("the settings", () -> auto.rootView.getVisibility() == View.VISIBLE);
        assertTrue(auto.intervalSwitch.isChecked());
        // 45 minutes loads as progress (45 / 15) − 1 = 2.
        assertEquals(2, auto.seekBar.getProgress());
        assertTrue(auto.radioCustom.isChecked());
        assertEquals("07:00", auto.startText.getText().toString());
        auto.intervalSwitch.setChecked(false);
        // Switching off saves 0 at once and hides the interval bar, while the screen stays open.
        until("off on the server, the interval hidden", () -> account.autoInterval == 0
                && auto.seekBarLayout.getVisibility() == View.GONE);
        assertFalse(auto.isFinishing());
    }
}
