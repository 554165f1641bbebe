/*
 * Supplies separate views for a MarkerWrapper's info window and its contents.
 */
package app.ui.map;

import android.view.View;

import app.maps.model.MarkerWrapper;

public interface PlaceInfoAdapter {

    View getInfoContents(MarkerWrapper marker);

    View getInfoWindow(MarkerWrapper marker);

}
