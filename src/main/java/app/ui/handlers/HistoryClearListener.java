/*
 * Map location callback for the history screen. Any location event clears the current selection by
 * calling HistoryActivity.clearSelection with a null argument, and then hides the localization
 * details panel.
 */
package app.ui.handlers;

import android.view.View;

import app.ui.map.LatLngListener;
import app.maps.model.GeoPoint;

import pl.fenlalia.gjd.activity.HistoryActivity;

public class HistoryClearListener implements LatLngListener {
    public final HistoryActivity activity;

    public HistoryClearListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override // app.ui.map.LatLngListener
    public void onLocation(GeoPoint location) {
        HistoryActivity.clearSelection(this.activity, null);
        this.activity.localizationDetailsLayout.setVisibility(View.GONE);
    }
}
