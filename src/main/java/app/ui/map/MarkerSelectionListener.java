/*
 * Callback that receives the selected MarkerWrapper through onMarkerSelected.
 */
package app.ui.map;

import app.maps.model.MarkerWrapper;

public interface MarkerSelectionListener {

    void onMarkerSelected(MarkerWrapper markerWrapper);
}
