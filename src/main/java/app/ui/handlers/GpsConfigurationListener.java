/*
 * Reacts to a successful tracker configuration request. If the selected tracker was in ERROR
 * state, its progress is reset to 0 and its status set to PROCESSING. The failure banner is then
 * hidden, and the tracker is deselected and shown again so its views rebuild from the new state.
 * In every other state a success changes nothing.
 */
package app.ui.handlers;

import android.view.View;

import app.model.TrackableObject;
import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.beans.GpsTracker;

public class GpsConfigurationListener extends ResultCallbackAdapter {

    public final MainMapActivity activity;

    public GpsConfigurationListener(final MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(final BaseBean baseBean) {
        EmptyBean result = (EmptyBean) baseBean;

        // Precondition: selectedItem is a GpsTracker, as these casts require.
        if (GpsTracker.ConfigurationStatus.ERROR.equals(((GpsTracker) activity.selectedItem).getConfigurationStatus())) {
            ((GpsTracker) activity.selectedItem).setConfigurationPercentage(0);
            ((GpsTracker) activity.selectedItem).setConfigurationStatus(GpsTracker.ConfigurationStatus.PROCESSING);
            activity.configurationFailedView.setVisibility(View.GONE);
            // The tracker is saved first so it can still be passed to showDevice after
            // clearSelection.
            TrackableObject tracker = activity.selectedItem;
            activity.clearSelection();
            activity.showDevice(tracker);
        }
    }
}
