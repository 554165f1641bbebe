/*
 * Shows the selected tracker's step count against its step goal in an animated wave view. If
 * either value is missing, a placeholder text is shown instead. Otherwise the progress percentage
 * is applied one second after the screen is created.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.os.Handler;

import me.itangqi.waveloadingview.WaveLoadingView;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class PedometerActivity extends InContextOfSelectedLocalizableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedometer);

        // The inherited selection is assumed to be a GpsTracker, and the cast fails otherwise.
        GpsTracker tracker = (GpsTracker) selectedChild;

        WaveLoadingView mWaveLoadingView = findViewById(R.id.activity_pedometer_wave_view);
        mWaveLoadingView.setAnimDuration(3000);
        if (tracker.getStepCounter() == null || tracker.getStepGoal() == null) {
            mWaveLoadingView.setTopTitle(null);
            mWaveLoadingView.setCenterTitle(getString(R.string.activity_pedometer_no_value));
        } else {
            Integer stepsProgress = tracker.getStepGoal();
            // The percentage is truncated, not rounded: 2,500 steps toward a 10,000 goal gives 25,
            // and 99 toward 1,000 gives 9.
            Integer percent = (int) (((double) tracker.getStepCounter() / (double) stepsProgress) * 100);

            mWaveLoadingView.setTopTitle(getString(R.string.activity_pedometer_steps_goal_p1, stepsProgress));
            mWaveLoadingView.setCenterTitle(String.valueOf(tracker.getStepCounter()));

            if (percent == 0) {
                // At 0 percent the amplitude is set to zero, so no wave shows on an empty view.
                mWaveLoadingView.setAmplitudeRatio(0);
            }

            Handler h = new Handler();
            // The percentage is set after a 1,000 ms delay. The lambda can use percent because it
            // is effectively final.
            h.postDelayed(() -> mWaveLoadingView.setProgressValue(percent), 1_000);
        }
    }

}
