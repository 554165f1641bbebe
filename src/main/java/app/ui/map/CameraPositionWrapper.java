/*
 * Holds a Google Maps CameraPosition and converts its camera target into the app's GeoPoint,
 * giving null instead of failing when no position is held.
 */
package app.ui.map;

import com.google.android.gms.maps.model.CameraPosition;

import app.maps.model.GeoPoint;

public class CameraPositionWrapper {
    public CameraPosition cameraPosition;

    public CameraPositionWrapper(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public GeoPoint getTarget() {
        CameraPosition cameraPosition = this.cameraPosition;
        if (cameraPosition != null) {
            return GeoPoint.fromLatLng(cameraPosition.target);
        }
        return null;
    }
}
