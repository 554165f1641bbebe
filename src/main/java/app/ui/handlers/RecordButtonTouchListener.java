/*
 * Implements hold-to-record on the chat's record button. Pressing down checks the microphone
 * permission, then enlarges the button, blinks the recording icon, shows the recording panel and
 * starts a MediaRecorder writing AMR-NB to the activity's recording file. Releasing sends the file
 * if at least a second has passed, and sliding left past a threshold cancels. The listener shares
 * mediaRecorder, recordingStartTime, uiHandler and the recording views with the activity.
 * stopRecording is the teardown path: it stops the countdown, releases the recorder and restores
 * the button and panel.
 */
package app.ui.handlers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.permission.PermissionCallback;

import java.io.File;
import java.io.IOException;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.ChatActivity;
import pl.fenlalia.gjd_zwd.R;

public class RecordButtonTouchListener implements View.OnTouchListener {

    /**
     * Leftward slide in pixels past which recording is cancelled: 91 dp converted for the screen
     * density, for example 273 px at density 3.
     */
    public final int cancelDistance;

    public final ChatActivity activity;

    /**
     * Reference x for the slide distance; MIN_VALUE means unset, which the non-positive checks in
     * onTouch detect.
     */
    public int startX;

    /**
     * Right margin the button returns to after a drag; re-read on press while it is not positive.
     */
    public int baseMargin;

    /**
     * Set when the gesture is cancelled or recording fails to start; it stops ACTION_MOVE from
     * dragging the button.
     */
    public boolean cancelled;

    public RecordButtonTouchListener(final ChatActivity activity) {
        this.activity = activity;
        cancelDistance = (int) PackageViewUtilsKt.dpToPx(activity, 91f);
        startX = Integer.MIN_VALUE;
        baseMargin = ((ViewGroup.MarginLayoutParams) this.activity.recordButton.getLayoutParams()).rightMargin;
    }

    /**
     * Returns at once when no recorder exists, so a second call in the same gesture does nothing.
     * The cancel flag selects the spinning exit animation.
     */
    public final void stopRecording(boolean cancel) {
        if (activity.mediaRecorder != null) {
            // Removing every pending callback stops the countdown task posted when recording
            // started.
            activity.uiHandler.removeCallbacksAndMessages(null);

            if (activity.mediaRecorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example after a very short press; it is swallowed so release
                    // still runs.
                    activity.mediaRecorder.stop();
                } catch (RuntimeException ignore) {

                }
                activity.mediaRecorder.release();
            }
            activity.mediaRecorder = null;

            activity.adapter.setPlaybackEnabled(true);

            // Long.MAX_VALUE makes "now minus start" negative, so a later ACTION_UP fails the
            // one-second check until recording starts again.
            activity.recordingStartTime = Long.MAX_VALUE;

            activity.recordingImageView.clearAnimation();
            activity.recordingImageView.setAlpha(1.0f);

            // Button and panel animations run only while the panel is showing.
            if (activity.recordingLayout.getVisibility() == View.VISIBLE) {
                activity.recordButton.clearAnimation();

                // Shrinks from double size back to normal around the button centre over 200 ms;
                // fillAfter keeps the final scale.
                ScaleAnimation scaleAnimation = new ScaleAnimation(2, 1, 2, 1,
                        Animation.ABSOLUTE, activity.recordButton.getWidth() / 2,
                        Animation.ABSOLUTE, activity.recordButton.getHeight() / 2);
                scaleAnimation.setDuration(200);
                scaleAnimation.setFillAfter(true);
                activity.recordButton.startAnimation(scaleAnimation);

                // On cancel the icon spins and drops 30 dp, and the panel hides only when the drop
                // ends.
                if (cancel) {
                    final AnimationSet acceptAnimation = new AnimationSet(false);

                    Animation rotateAnimation = new RotateAnimation(0f, 360f,
                            Animation.ABSOLUTE, activity.recordingImageView.getWidth() / 2,
                            Animation.ABSOLUTE, activity.recordingImageView.getHeight() / 2);
                    // The spin repeats without end; it stops when the translation's onAnimationEnd
                    // clears the icon's animation after 1500 ms.
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setDuration(500);

                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.ABSOLUTE, PackageViewUtilsKt.dpToPx(activity, 30f));
                    // The anticipate interpolator makes the icon rise slightly before it drops.
                    translateAnimation.setInterpolator(new AnticipateInterpolator(1.2f));
                    translateAnimation.setDuration(1500);
                    translateAnimation.setFillAfter(false);

                    acceptAnimation.addAnimation(rotateAnimation);
                    acceptAnimation.addAnimation(translateAnimation);

                    // The listener sits on the translation, because the infinite rotation never
                    // ends on its own.
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // hide the recording panel
                            activity.recordingLayout.setVisibility(View.GONE);

                            // reset the recording icon and the timer text
                            activity.recordingImageView.clearAnimation();
                            // formatDuration(0, ...) resets the timer text to zero.
                            activity.durationTextView.setText(PackageViewUtilsKt.formatDuration(0, true, false));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    activity.recordingImageView.startAnimation(acceptAnimation);
                } else {
                    // hide the recording panel
                    activity.recordingLayout.setVisibility(View.GONE);

                    activity.durationTextView.setText(PackageViewUtilsKt.formatDuration(0, true, false));
                }

                // Restores the margin that dragging in ACTION_MOVE had widened.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.recordButton.getLayoutParams();
                layoutParams.rightMargin = baseMargin;
                activity.recordButton.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses getAction, so multi-pointer actions carrying an index fall through to default and
        // are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Re-read while not positive, since the button may not have been laid out when the
                // constructor ran.
                if (startX <= 0) {
                    startX = (int) activity.recordButton.getX();
                }
                if (baseMargin <= 0) {
                    baseMargin = ((ViewGroup.MarginLayoutParams) activity.recordButton.getLayoutParams()).rightMargin;
                }
                // Without permission the press only asks for it; onGranted does nothing, so the
                // user must press again to record.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied() {
                            Toast.makeText(activity, R.string.activity_chat_audioPermissionDenied_message, Toast.LENGTH_SHORT).show();
                        }
                    }, activity.getString(R.string.activity_chat_audioPermissionDenied_rationale));
                } else {
                    // Cleared for the new gesture so dragging works again.
                    cancelled = false;

                    // make the button bigger
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2, 1, 2,
                            Animation.ABSOLUTE, activity.recordButton.getWidth() / 2,
                            Animation.ABSOLUTE, activity.recordButton.getHeight() / 2);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setInterpolator(new BounceInterpolator());
                    activity.recordButton.startAnimation(scaleAnimation);

                    // start blinking the recording icon
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setRepeatMode(Animation.REVERSE);
                    alphaAnimation.setRepeatCount(Animation.INFINITE);
                    activity.recordingImageView.startAnimation(alphaAnimation);

                    // show the recording panel
                    activity.recordingLayout.setVisibility(View.VISIBLE);

                    // fall back to the button's on-screen center
                    if (startX <= 0) {
                        // Used when getX gave no positive value: the button centre in screen
                        // coordinates, the same space as the raw x read in ACTION_MOVE.
                        int[] location = new int[2];
                        activity.recordButton.getLocationOnScreen(location);
                        startX = location[0] + activity.recordButton.getWidth() / 2;
                    }

                    // Playback stays off while recording; stopRecording turns it back on.
                    activity.adapter.setPlaybackEnabled(false);
                    String filePath = activity.getRecordingFile();
                    // Removes the previous recording so the new one starts as a fresh file.
                    new File(filePath).delete();
                    // MediaRecorder needs this order: audio source, then output format, then
                    // encoder and file, then prepare before start.
                    activity.mediaRecorder = new MediaRecorder();
                    activity.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    activity.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    activity.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    activity.mediaRecorder.setOutputFile(filePath);
                    // recordingStartTime is set only after start() succeeds. If prepare() fails,
                    // the recording is stopped and the panel reset.
                    try {
                        activity.mediaRecorder.prepare();
                        activity.mediaRecorder.start();
                        activity.recordingStartTime = System.currentTimeMillis();
                        // The countdown task runs on uiHandler and is removed again by
                        // stopRecording.
                        activity.uiHandler.post(new ChatCountdownTask(activity));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Marks the gesture cancelled so sliding no longer drags the button;
                        // stopRecording(false) releases the recorder and hides the panel without
                        // the spin.
                        cancelled = true;
                        stopRecording(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Reached by a system cancel or by the synthetic cancel that ACTION_MOVE
                // dispatches.
                cancelled = true;
                stopRecording(true);
                break;
            case MotionEvent.ACTION_UP:
                // only recordings of at least one second are sent
                if (System.currentTimeMillis() - activity.recordingStartTime >= 1000) {
                    // Sends the recorded file for the current tracker through the activity's
                    // upload task, using a URL from the server configuration.
                    activity.new VoiceMessageSendTask(activity, GJDApplication.instance2.getServerConfiguration().buildVoiceUrl(0, 0),
                            new File(activity.getRecordingFile()), activity.tracker.getId(), false, 0).execute();
                }
                // Runs whether or not the clip was long enough, so the recorder is released either
                // way.
                stopRecording(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger is left of startX; for example startX 900 and raw x 700
                // give 200.
                int xDiff = startX - (int) event.getRawX();
                // With a 273 px threshold, a 300 px slide cancels and a 200 px slide drags.
                if (xDiff > cancelDistance) {
                    // slid far enough to the left - cancel
                    activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(1, 2, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                } else if (!cancelled && xDiff > 0) {
                    // if sliding horizontally - drag the record button
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.recordButton.getLayoutParams();
                    // Widening the right margin by the slide distance moves the button left along
                    // with the finger.
                    layoutParams.rightMargin = baseMargin + xDiff;
                    activity.recordButton.setLayoutParams(layoutParams);
                }
                break;
            default:
                // Other actions are left unconsumed.
                return false;
        }

        return true;
    }
}
