package app.ui.handlers;

import android.view.MotionEvent;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.activity.ChatActivity;

public class ChatCountdownTask implements Runnable {
    private final ChatActivity activity;

    public ChatCountdownTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Remaining recording time in milliseconds, recording is limited to 15 seconds
        final long millis = 15000L - (System.currentTimeMillis() - activity.recordingStartTime);
        // Show countdown in seconds
        final String duration = PackageViewUtilsKt.formatDuration(millis / 1000, true, false);
        activity.durationTextView.setText(duration);

        // Stop recording when hits 0
        if (millis < 10L) {
            // send fake ACTION_UP when countdown hits 0
            activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(1L, 2L, 1, 0.0f, 0.0f, 0));
        }
        // Schedule next update
        else {
            // The task reposts itself until the threshold is reached. Removing it from the handler
            // stops the countdown.
            activity.uiHandler.postDelayed(this, 10L);
        }
    }
}
