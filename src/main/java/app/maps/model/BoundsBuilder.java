package app.maps.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * After the no-argument constructor, bounds stays null until the first include.
 */
public class BoundsBuilder {
    
    public LatLngBounds bounds;
    
    public BoundsBuilder() {}
    
    public BoundsBuilder(GeoPoint southwest, GeoPoint northeast) {
        LatLng southwestLatLng = southwest.toLatLng();
        LatLng northeastLatLng = northeast.toLatLng();
        this.bounds = new LatLngBounds(southwestLatLng, northeastLatLng);
    }
    
    public BoundsBuilder include(GeoPoint point) {
        if (bounds == null) {
            // First point: a zero-size box at that point.
            LatLng latLng1 = point.toLatLng();
            LatLng latLng2 = point.toLatLng();
            bounds = new LatLngBounds(latLng1, latLng2);
        } else {
            LatLng latLng = point.toLatLng();
            // Latitude only needs min and max. Longitude wraps at ±180, so it is handled
            // separately.
            double south = Math.min(bounds.southwest.latitude, latLng.latitude);
            double north = Math.max(bounds.northeast.latitude, latLng.latitude);
            double east = bounds.northeast.longitude;
            double west = bounds.southwest.longitude;
            double longitude = latLng.longitude;
            // Outside the current longitude span: extend towards the nearer side
            if (!bounds.v0(longitude)) {
                // Both distances are measured eastward modulo 360. Example: west 10, east 20,
                // point 5 gives 5 against 345, so west moves to 5.
                if ((west - longitude + 360.0) % 360.0 < (longitude - east + 360.0) % 360.0) {
                    west = longitude;
                } else {
                    east = longitude;
                }
            }
            this.bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
        return this;
    }
}
