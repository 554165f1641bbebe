/*
 * Callback that receives one GeoPoint location through onLocation.
 */
package app.ui.map;

import app.maps.model.GeoPoint;

public interface LatLngListener {

    void onLocation(GeoPoint geoPoint);
}
