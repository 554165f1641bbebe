/*
 * Shows the voice messages exchanged with the selected tracker, lets the user record and upload
 * new ones, and polls for replies. Without tracker access only a dialog is shown; no views,
 * handlers or adapter are created, and later methods guard on pollHandler being null.
 * fetchVoiceMessages serves three modes: an older page loaded DESC from the top message, a forced
 * reload that drops the adapter, and polling ASC from an anchor near the end. Every reply is
 * merged into the ChatAdapter items list. Polling repeats every 5 seconds on pollHandler while the
 * tracker is online. It is started in onCreate and onResume and stopped in onPause and on any
 * error reply.
 */
package pl.fenlalia.gjd.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.handlers.ChatDeleteConfirmListener;
import app.ui.handlers.ChatGestureListener;
import app.ui.handlers.ChatItemTouchListener;
import app.ui.handlers.ChatScrollListener;
import app.ui.handlers.RecordButtonTouchListener;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.data.event.VoiceMessagesResponse;
import app.analytics.FileUploadTask;
import app.analytics.ImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import pl.fenlalia.androidutils.view.RecyclerViewWithEmptyView;
import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.adapter.ChatAdapter;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.beans.VoiceMessage;
import pl.fenlalia.gjd.server.communication.frames.request.TrackerGetVoiceMessagesListRequest;
import pl.fenlalia.gjd_zwd.R;
import app.dialog.PackageViewUtilsKt;

/**
 * The chat activity allows a user to view, send and receive voice messages from
 * the children's GPS tracker.
 */
public class ChatActivity extends InContextOfSelectedLocalizableActivity {

    /**
     * Contextual bar for multi-selection; toggleSelection finishes it once no item remains
     * selected.
     */
    public ActionMode actionMode;

    public RecyclerViewWithEmptyView recyclerView;
    public LinearLayoutManager layoutManager;
    public FloatingActionButton recordButton;
    public ViewGroup recordingLayout;
    public ImageView recordingImageView;
    public TextView durationTextView;

    // State of a requested lazy-loading voice messages
    public boolean allLoaded;
    /**
     * Set true when a request is sent and back to false only in the success handler, after the
     * reply is merged.
     */
    public boolean loading;

    public MediaRecorder mediaRecorder;
    public ChatAdapter adapter;
    public GpsTracker tracker;

    public long lastMessageTime = Long.MAX_VALUE;

    // Tracker avatar passed to the adapter
    public Bitmap avatar;

    public Handler uiHandler;
    /**
     * Carries only the polling runnable, so removeCallbacksAndMessages(null) on it cancels polling
     * without touching uiHandler.
     */
    public Handler pollHandler;

    // Start of the running recording; Long.MAX_VALUE when none runs
    public long recordingStartTime = Long.MAX_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canShowFeedback = true;

        tracker = (GpsTracker) selectedChild;
        setTitle(getString(R.string.activityNames_chat, tracker.getName()));

        // Without access the content view is never set, so every view field and both handlers stay
        // null.
        if (!tracker.accessGranted()) {
            PackageViewUtilsKt.showSimpleDialogWithFlag(this, null, getString(R.string.global_noAccessToFunction_message), true);
        } else {
            setContentView(R.layout.activity_chat);

            uiHandler = new Handler(getMainLooper());
            pollHandler = new Handler(getMainLooper());
            // Avatar cached under the tracker id, falling back to the grey tracker icon when none
            // is cached.
            avatar = ImageCache.InstanceHolder.instance.getBitmapById(tracker.getId());

            if (avatar == null) {
                avatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gps_tracker_grey);
            }

            recyclerView = findViewById(R.id.activity_chat_recycler_view);
            recordButton = findViewById(R.id.activity_chat_record_button);
            recordingLayout = findViewById(R.id.activity_chat_record_recording_layout);
            recordingImageView = findViewById(R.id.activity_chat_record_recording_image_view);
            durationTextView = findViewById(R.id.activity_chat_message_duration_text_view);
            View emptyView = findViewById(R.id.activity_chat_empty_image_view);

            // The cast requires the layout to give the list a LinearLayoutManager; it is later
            // used to check whether the end of the list is visible.
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.setEmptyView(emptyView);

            recordButton.setOnTouchListener(new RecordButtonTouchListener(this));

            GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(this, new ChatGestureListener(this));

            recyclerView.addOnItemTouchListener(new ChatItemTouchListener(this, gestureDetectorCompat));

            // When the tracker is offline at start, schedulePolling also does nothing, so no
            // polling runs.
            if (!tracker.isOnline()) {
                PackageViewUtilsKt.createIndefiniteSnackbar(recordButton, R.string.activity_chat_deviceOffline_message, R.string.ok).show();
            }

            // The first load uses neither reload nor polling, so it fetches the newest page in
            // DESC order from id 0.
            fetchVoiceMessages(false, false);
            schedulePolling();
        }
    }

    /**
     * Initiates the confirmation dialog for the delete operations.
     */

    public static void confirmDeletion(ChatActivity activity) {
        // The ChatDeleteConfirmListener given the activity handles the delete choice.
        PackageViewUtilsKt.showDialog(activity, null, activity.getString(R.string.activity_chat_deletion_confirmation), activity.getString(R.string.delete), activity.getString(R.string.cancel), new ChatDeleteConfirmListener(activity));
    }

    /* Helper methods for the selection functionality, that reset the contextual ActionBar if the selection
    is empty to make sure that both are in a consistent state. */

    public static void toggleSelection(ChatActivity activity, int itemPos) {
        ChatAdapter adapter = activity.adapter;
        // selectedPositions maps a position to true while that item is selected; deselecting
        // deletes the key rather than storing false, so getSelectedCount matches the number of
        // keys.
        if (adapter.selectedPositions.get(itemPos, false)) {
            adapter.selectedPositions.delete(itemPos);
        } else {
            adapter.selectedPositions.put(itemPos, true);
        }

        // Rebinds just this row so its selected look updates.
        adapter.notifyItemChanged(itemPos);

        if (activity.adapter.getSelectedCount() == 0 && activity.actionMode != null) {
            activity.actionMode.finish();
        }
    }

    /**
     * Retrieve version of a voice messages with a possibility to force call to the backend
     * with refreshing local content.
     *
     * @param activity ChatActivity to reload
     * @param force    Whether the current list is dropped and loaded anew
     * @param polling  Boolean flag for polling strategies
     */
    public static void reloadMessages(ChatActivity activity, boolean force, boolean polling) {
        activity.fetchVoiceMessages(force, polling);
    }

    /**
     * Retrieves the recording file path.
     *
     * @return Path of a recording file
     */
    public final String getRecordingFile() {
        // Each recording uses the same file name, so a new recording replaces the previous file.
        return getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + File.separator + "voice_message.amr";
    }

    /**
     * Loads voice messages: newer ones when polling, older ones otherwise,
     * or the whole list anew when reloading.
     *
     * @param load         Whether the current list is dropped and loaded anew
     * @param pollingOrder Whether newer messages are polled in ascending order
     */
    public final void fetchVoiceMessages(boolean load, boolean pollingOrder) {
        loading = true;

        // Id of the message the request starts from
        long topOrBottomMessageId = 0;
        // With no adapter or an empty list the start id stays 0.
        if (adapter != null && adapter.getItemCount() > 0) {
            if (pollingOrder) {
                // Polling starts from the last message, or from the oldest outgoing message not read yet
                VoiceMessage lastSeenMsg = null;

                // Walks from the newest item backwards: the newest message is the first anchor,
                // and each older outgoing unread message moves it further back until an outgoing
                // read one stops the walk. Items newest last [A out read, B in, C out unread, D
                // in] give anchor C, so the ASC request covers C onward and can refresh its read
                // flag.
                for (int position = adapter.getItemCount() - 1; position >= 0; position--) {
                    ChatAdapter.ChatAdapterItem adapterItem = adapter.items.get(position);

                    if (adapterItem instanceof VoiceMessage) {
                        VoiceMessage voiceMessage = (VoiceMessage) adapterItem;
                        lastSeenMsg = lastSeenMsg != null ? lastSeenMsg : voiceMessage;

                        if (!voiceMessage.direction.equals(VoiceMessage.Direction.OUT)) {
                            continue;
                        }

                        // Stop at the first outgoing message that has been read
                        if (voiceMessage.read) {
                            break;
                        }

                        lastSeenMsg = voiceMessage;
                    }
                }

                topOrBottomMessageId = lastSeenMsg != null ? lastSeenMsg.id : 0;
            } else if (!load) {
                // When load is set to false
                VoiceMessage vm = null;

                // Non-message items are skipped; the first real message is the oldest loaded one,
                // and the DESC request continues from it.
                for (int position = 0; position < adapter.getItemCount(); position++) {
                    ChatAdapter.ChatAdapterItem item = adapter.items.get(position);

                    if (item instanceof VoiceMessage) {
                        vm = (VoiceMessage) item;
                        break;
                    }
                }

                topOrBottomMessageId = vm != null ? vm.id : 0;
            } else {
                // A forced reload detaches the list and leaves the start id at 0, so the reply is
                // treated as a first page.
                adapter = null;
                recyclerView.swapAdapter(null, true);
            }
        }

        // 15 messages per page; polling asks ASC from its anchor, the other modes ask DESC.
        final TrackerGetVoiceMessagesListRequest request = new TrackerGetVoiceMessagesListRequest(selectedChild.getId(), topOrBottomMessageId, 15, pollingOrder ? TrackerGetVoiceMessagesListRequest.OrderType.ASC : TrackerGetVoiceMessagesListRequest.OrderType.DESC);

        sendRequest(request, new ChatScrollHolder() {
            @Override
            public void onSuccess(BaseBean response) {
                final VoiceMessagesResponse messagesResponse = (VoiceMessagesResponse) response;
                final List<VoiceMessage> voiceMessages = messagesResponse.voiceMessages;

                // A polling reply arriving while no adapter exists, for example during a forced
                // reload, is dropped.
                if (pollingOrder) {
                    if (adapter == null) {
                        loading = false;
                        return;
                    }

                    boolean newMessages = false;

                    for (VoiceMessage voiceMessage : messagesResponse.voiceMessages) {
                        // Unknown messages are appended at the end; a known message only updates
                        // the local copy when its read flag turns from false to true.
                        if (!adapter.items.contains(voiceMessage)) {
                            adapter.items.add(voiceMessage);
                            adapter.notifyItemInserted(adapter.getItemCount() - 1);
                            newMessages = true;
                            continue;
                        }

                        // Message exists in the adapter, check if it has been read
                        if (voiceMessage.read) {
                            int index = adapter.items.indexOf(voiceMessage);
                            VoiceMessage localMessage = (VoiceMessage) adapter.items.get(index);

                            if (!localMessage.read) {
                                localMessage.read = voiceMessage.read;
                                adapter.notifyItemChanged(index);
                                newMessages = true;
                            }
                        }
                    }

                    // Scroll to the bottom on new messages if the user was looking at the end of the list.
                    if (newMessages && (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 2)) {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount());
                    }
                } else if (voiceMessages.isEmpty()) {
                    if (adapter == null) {
                        adapter = new ChatAdapter(ChatActivity.this, new ArrayList<>(0), selectedChild.getId(), avatar);
                        recyclerView.setAdapter(adapter);
                    }

                    allLoaded = true;
                } else {
                    final int ApiRequestLimit = 15;
                    // A page shorter than the limit means no older messages remain.
                    if (messagesResponse.voiceMessages.size() < ApiRequestLimit) {
                        allLoaded = true;
                    }

                    if (recyclerView.getAdapter() != null) {
                        // An older page is prepended; notifyItemChanged at the page size rebinds
                        // the item that was first before, for example index 15 after 15 messages
                        // were added.
                        adapter.items.addAll(0, messagesResponse.voiceMessages);
                        adapter.notifyItemRangeInserted(0, messagesResponse.voiceMessages.size());
                        adapter.notifyItemChanged(messagesResponse.voiceMessages.size());
                    } else {
                        // First page: a new adapter is made from a copy of the list, scrolled to
                        // the newest message, and given a scroll listener built with this
                        // ChatScrollHolder.
                        adapter = new ChatAdapter(ChatActivity.this, new ArrayList<>(messagesResponse.voiceMessages), selectedChild.getId(), avatar);
                        recyclerView.setAdapter(adapter);

                        if (adapter.getItemCount() > 0) {
                            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                        }

                        recyclerView.addOnScrollListener(new ChatScrollListener(this));
                    }
                }

                // Every merge ends by repositioning the new messages divider before loading is
                // cleared.
                adapter.updateNewMessagesDivider();
                loading = false;
            }

            @Override
            public boolean onErrorCode(int messageNumber, String[] params) {
                // Polling stops on any error; error 5 also closes the activity.
                pollHandler.removeCallbacksAndMessages(null);

                // Error number 5 also closes the activity.
                if (messageNumber == 5) {
                    finish();
                }
                return false;
            }
        }, !pollingOrder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well; schedulePolling removes pending callbacks first, so the two
        // calls never leave two chains running.
        schedulePolling();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            // Playback stops together with polling when the screen is paused.
            adapter.stopPlayback();
        }

        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Schedules polling for new messages every 5 seconds while the tracker is online.
     */
    public final void schedulePolling() {
        // Being online is checked only here, when polling starts, and not on each tick.
        if (pollHandler != null && tracker.isOnline()) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadMessages(ChatActivity.this, false, true);
                    // The next tick is posted right after the request is sent, not when its reply
                    // arrives.
                    pollHandler.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    /**
     * Reply handler of a voice messages page. The scroll listener it adds reaches the activity
     * through it.
     */
    public abstract class ChatScrollHolder extends ResultCallbackAdapter {
        /**
         * Outer activity exposed to code that receives this handler, such as the
         * ChatScrollListener built with it.
         */
        public final ChatActivity activity = ChatActivity.this;
    }

    /**
     * Task for the sending of a voice message to the server.
     */
    public class VoiceMessageSendTask extends FileUploadTask {
        /**
         * Number of failed attempts so far, carried into each replacement task.
         */
        public int retryCount = 0;

        public VoiceMessageSendTask(Activity activity, String urlStr, File file, long trackerId, boolean deleteFileAfterUpload, int retryCount) {
            super(activity, urlStr, file, trackerId, deleteFileAfterUpload);
            this.retryCount = retryCount;
        }

        @Override
        public void onUploadFailed(Response response) {
            // The count is raised before the check, so starting from 0 the first three failures
            // each start a new task and the fourth reaches the parent's failure handling: four
            // attempts in all.
            if (++retryCount <= 3) {
                progressDialog.dismiss();
                // formValue is passed in the trackerId parameter slot.
                new VoiceMessageSendTask(this.activity, this.url, this.file, this.formValue, this.deleteAfterUpload, retryCount)
                        .execute();
            } else {
                super.onUploadFailed(response);
            }
        }

        @Override
        public void onPostExecute(Response result) {
            super.onPostExecute(result);

            // Only a 200 reply adds the message locally; its id comes from the messageId header.
            if (result != null && result.code() == 200) {
                try {
                    int messageId = Integer.parseInt(result.header("messageId"));
                    // The new outgoing message is stamped with the local clock and appended at the
                    // end, where the newest message belongs.
                    adapter.items.add(new VoiceMessage(messageId, VoiceMessage.Direction.OUT, System.currentTimeMillis(), Math.abs(selectedChild.getId())));

                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                } catch (NumberFormatException e) {
                    // A missing or non-numeric messageId header triggers a forced reload instead,
                    // so the list is rebuilt from the server.
                    reloadMessages(ChatActivity.this, true, false);
                }
            }
        }

        @Override
        public String getFieldName() {
            // Form field name under which the tracker id is sent with the file.
            return "trackerId";
        }

        @Override
        public String getMimeType() {
            // MIME type of the uploaded recording, matching the .amr file name.
            return "audio/amr";
        }

        @Override
        public int getMessageResId() {
            return R.string.activity_chat_sending;
        }
    }
}
