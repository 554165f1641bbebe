/*
 * Fragment screen for one tracker's pulse. newInstance puts the tracker id in the arguments, and
 * onCreateView looks up the tracker, binds the views and shows the first layout or the checked
 * layout depending on whether a pulse is stored. Pressing check shows the checking layout with an
 * indeterminate ring and a repeating scale animation, and sends a TrackerPositionRequest.
 * PulseReceiver, registered in onResume and removed in onPause, passes the later broadcast to
 * handlePulseBroadcast. That method swaps back to the checked layout, or to the first layout when
 * a failed measurement leaves no stored pulse, and stops the animation.
 */
package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import app.analytics.ImageCache;
import app.mypackages.BaseServerFragment;
import app.request.TrackerPositionRequest;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.TrackerFunction;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

/**
 * Shows a tracker's last known pulse and lets the user request a new measurement. The result comes
 * back as a local "pl.fenlalia.gjd.action.SEND_PULSE" broadcast, which is received only while the
 * fragment is resumed.
 */
public class PulseCheckFragment extends BaseServerFragment {
    /**
     * Non-null only between onResume and onPause. The null checks in both keep at most one
     * receiver registered.
     */
    public PulseReceiver pulseReceiver;
    /**
     * Shown when the tracker has no stored pulse.
     */
    public View firstLayout;
    /**
     * Shown only while a measurement is pending.
     */
    public View checkingLayout;
    /**
     * Holds the pulse value and its time.
     */
    public View checkedLayout;
    public Button checkButton;
    public ImageView pulseImageView;
    public RelativeTimeTextView pulseTimeView;
    /**
     * Spins indeterminately while a measurement is pending.
     */
    public ColorfulRingProgressView progressView;
    public TextView pulseValueView;

    /**
     * Set in onCreateView and read by handlePulseBroadcast. Registration only happens in onResume,
     * after the view is created, so the tracker is set before any broadcast arrives.
     */
    public GpsTracker tracker = null;

    /**
     * Declared as an inner class so it can pass the enclosing fragment to handlePulseBroadcast.
     */
    public class PulseReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            PulseCheckFragment.handlePulseBroadcast(PulseCheckFragment.this, intent);
        }
    }

    /**
     * onCreateView reads this bundle without a null check, so the fragment has to be created here
     * for its arguments to exist.
     */
    public static Fragment newInstance(long trackerId) {
        // The capacity is 1 because the id is the only entry.
        Bundle args = new Bundle(1);
        args.putLong("pl.fenlalia.gjd.IntentExtras.ID", trackerId);
        Fragment f = new PulseCheckFragment();
        f.setArguments(args);
        return f;
    }

    @Override // app.mypackages.BaseServerFragment
    public int getLayoutRes() {
        return R.layout.activity_smart_watch_pulse;
    }

    @Override // app.mypackages.BaseServerFragment
    public int getTitleRes() {
        return R.string.title_activity_smart_watch_pulse;
    }

    @Override // app.mypackages.BaseServerFragment, androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final ImageView avatar;
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A missing id falls back to Long.MIN_VALUE. The code below uses tracker without a null
        // check, so the id must match a known tracker.
        long trackerId = getArguments().getLong("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
        this.tracker = GJDApplication.instance2.getGpsTracker(trackerId);
        this.firstLayout = root.findViewById(R.id.activity_smart_watch_pulse_check_first_layout);
        this.checkingLayout = root.findViewById(R.id.activity_smart_watch_pulse_check_layout);
        this.checkedLayout = root.findViewById(R.id.activity_smart_watch_pulse_checked_layout);
        this.checkButton = (Button) root.findViewById(R.id.activity_smart_watch_pulse_check_button);
        this.progressView = (ColorfulRingProgressView) root.findViewById(R.id.activity_pulse_check_progress_view);
        this.pulseValueView = (TextView) root.findViewById(R.id.activity_smart_watch_pulse_value);
        this.pulseTimeView = (RelativeTimeTextView) root.findViewById(R.id.activity_smart_watch_pulse_check_time);
        this.pulseImageView = (ImageView) root.findViewById(R.id.pulse_image_view);
        avatar = (ImageView) root.findViewById(R.id.activity_smart_watch_pulse_image_view);
        // Hides the idle and result views and the button itself, so no second request can start
        // until a broadcast shows the button again.
        this.checkButton.setOnClickListener(v -> {
            firstLayout.setVisibility(View.GONE);
            checkedLayout.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            checkingLayout.setVisibility(View.VISIBLE);
            progressView.animateIndeterminate();
            // The reply goes to EmptyResponseHandler. The measured pulse itself arrives later
            // through the SEND_PULSE broadcast.
            sendRequestOptional(new TrackerPositionRequest(tracker.getId()), new EmptyResponseHandler(this), false);
            // Scales from 1.0 to 1.5 around the image centre (type 1 is
            // Animation.RELATIVE_TO_SELF, pivot 0.5). Each pass takes 1000 ms, then reverses,
            // repeating until handlePulseBroadcast clears it.
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1, 0.5f, 1, 0.5f);
            anim.setDuration(1000L);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            this.pulseImageView.startAnimation(anim);
        });
        ImageCache.InstanceHolder.instance.loadImage(avatar, ImageCache.formatTrackerDescription(this.tracker));
        // A stored pulse goes straight to the checked layout, so the first layout appears only for
        // trackers with no pulse yet.
        if (this.tracker.getPulse() != null) {
            this.firstLayout.setVisibility(View.GONE);
            this.checkedLayout.setVisibility(View.VISIBLE);
            this.pulseValueView.setText(String.valueOf(this.tracker.getPulse()));
            // Without a timestamp, the time view shows a fixed last-pulse label instead of a
            // relative time.
            if (this.tracker.getPulseTimestamp() != null) {
                this.pulseTimeView.setReferenceTime(this.tracker.getPulseTimestamp());
            } else {
                this.pulseTimeView.setText(getString(R.string.vip_watch_last_pulse));
            }
        } else {
            this.firstLayout.setVisibility(View.VISIBLE);
            this.checkedLayout.setVisibility(View.GONE);
        }
        // Trackers whose device model lacks on-demand pulse measurement get no check button, only
        // the stored value.
        if (!GJDApplication.instance2.getDeviceConfig(this.tracker.getDeviceModel()).functions.contains(TrackerFunction.PULSE_MEASUREMENT_ON_DEMAND)) {
            this.checkButton.setVisibility(View.GONE);
        }
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Broadcasts sent while the fragment is paused are not received. Nulling the field lets
        // onResume register a fresh receiver.
        if (this.pulseReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.pulseReceiver);
            this.pulseReceiver = null;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // The null check prevents a second registration if onResume runs again without a pause in
        // between.
        if (this.pulseReceiver == null) {
            this.pulseReceiver = new PulseReceiver();
            // LocalBroadcastManager delivers only broadcasts sent within this app process.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.pulseReceiver, new IntentFilter("pl.fenlalia.gjd.action.SEND_PULSE"));
        }
    }

    /**
     * Shows the pulse result of a broadcast addressed to this fragment's tracker,
     * falling back to the last known pulse when the measurement failed.
     */
    public static void handlePulseBroadcast(PulseCheckFragment fragment, Intent intent) {
        if (intent != null) {
            // A broadcast without an id extra gets Long.MIN_VALUE. Broadcasts for other trackers
            // fail the check below and leave the screen as it is.
            long trackerId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
            if (trackerId == fragment.tracker.getId()) {
                fragment.firstLayout.setVisibility(View.GONE);
                fragment.checkingLayout.setVisibility(View.GONE);
                fragment.checkedLayout.setVisibility(View.VISIBLE);
                // The button comes back after every result for this tracker, whether the
                // measurement succeeded or failed.
                fragment.checkButton.setVisibility(View.VISIBLE);
                // A missing pulse extra gives Integer.MIN_VALUE, which joins 0 and negative values
                // in the failure branch. For example, 72 is shown as 72, while 0 opens the error
                // dialog.
                int pulse = intent.getIntExtra("pl.fenlalia.gjd.PULSE", Integer.MIN_VALUE);
                if (pulse <= 0) {
                    PackageViewUtilsKt.showSimpleDialogWithFlag(fragment.getActivity(), fragment.getString(R.string.notification_pulse_error_title), fragment.getString(R.string.notification_pulse_error), false);
                    // On failure, the tracker's stored pulse and time are shown again, or the
                    // first layout when no pulse is stored.
                    if (fragment.tracker.getPulse() == null) {
                        fragment.checkedLayout.setVisibility(View.GONE);
                        fragment.firstLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.pulseValueView.setText(String.valueOf(fragment.tracker.getPulse()));
                        if (fragment.tracker.getPulseTimestamp() != null) {
                            fragment.pulseTimeView.setReferenceTime(fragment.tracker.getPulseTimestamp());
                        } else {
                            fragment.pulseTimeView.setText(fragment.getString(R.string.vip_watch_last_pulse));
                        }
                    }
                } else {
                    // The timestamp is read only on success. A missing extra would use
                    // Long.MIN_VALUE as the reference time.
                    long timestamp = intent.getLongExtra("pl.fenlalia.gjd.PULSE_TIMESTAMP", Long.MIN_VALUE);
                    // Only the views change. The tracker's stored pulse is not updated here.
                    fragment.pulseValueView.setText(String.valueOf(pulse));
                    fragment.pulseTimeView.setReferenceTime(timestamp);
                }
                // Stops the scale animation started by the check button, in both the success and
                // failure cases.
                fragment.pulseImageView.clearAnimation();
            }
        }
    }
}
