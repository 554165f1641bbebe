/*
 * Tracking-schedule settings for a selected GPS tracker. onCreate fetches the tracker's location
 * info, then places a settings fragment built from the tracker and that response into the
 * container. onResult, called with the chosen interval and time range, sends a TrackRequest and
 * closes the screen once the save succeeds.
 */
package pl.fenlalia.gjd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.mypackages.TrackerLocalizationSettingsFragment;
import app.model.RecordDetails;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;
import app.request.LocationInfoRequest;
import app.request.TrackRequest;
import app.analytics.AnalyticsHelper;
import app.listener.ResultListener;

import pl.fenlalia.gjd.activity.abstractActivity.InContextOfSelectedLocalizableActivity;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd_zwd.R;

public class TrackerLocalizationSettingsActivity extends InContextOfSelectedLocalizableActivity implements ResultListener {

    /**
     * Cast from selectedChild in onCreate; it throws ClassCastException unless the selected item
     * is a GpsTracker.
     */
    public GpsTracker gpsTracker;

    /*
     *   Public methods
     */

    @Override
    public void onResult(int min, String start, String end) {
        // Sent with the selected item's id, the minutes value and the start and end strings as
        // given.
        executeRequestWithOptions(new TrackRequest(this.selectedChild.getId(), min, start, end), new ResultCallbackAdapter() {
            @Override
            public void onResponse(BaseBean responseObject) {
                EmptyBean response = (EmptyBean) responseObject;

                // Empty start and end are logged as "non_stop", anything else as "start to end".
                if ( TextUtils.isEmpty(start) && TextUtils.isEmpty(end) ) {
                    AnalyticsHelper.logEvent("TrackerLocalizationSettingsActivity", "saved", "non_stop");
                } else {
                    AnalyticsHelper.logEvent("TrackerLocalizationSettingsActivity","saved",start+" to "+end);
                }
                Toast.makeText(TrackerLocalizationSettingsActivity.this, TrackerLocalizationSettingsActivity.this.getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();

                // Finishes only after a successful response; on failure the screen stays open.
                finish();

            }
        }, true);
    }

    /**
     *
     * @return
     */
    @Override
    public boolean isSecondaryScreen() {
        // Marks this as a secondary screen, unlike StartingActivity.
        return true;
    }


    /*
     * Android methods and overrides
     */

    /**
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracker_localization_settings);
        this.gpsTracker = (GpsTracker) this.selectedChild;

        executeRequestWithOptions(new LocationInfoRequest(this.selectedChild.getId()), new ResultCallbackAdapter() {
            @Override
            public void onResponse(BaseBean responseObject) {
                RecordDetails response = (RecordDetails) responseObject;

                // The fragment is created only after the response arrives, so it always gets the
                // record details; no tag is given.
                replaceFragment(R.id.activity_tracker_localization_settings_container,TrackerLocalizationSettingsFragment.newInstance(TrackerLocalizationSettingsActivity.this.gpsTracker, response), null);

            }
        }, true);
    }
}
