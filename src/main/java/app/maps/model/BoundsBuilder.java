/*
 * Accumulates a Maps LatLngBounds from GeoPoints, either seeded from two corners or grown one
 * point at a time. include returns the builder so calls can be chained, and the result is read
 * from the public bounds field.
 */
package app.maps.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class BoundsBuilder {
    
    public LatLngBounds bounds;
    
    public BoundsBuilder() {}
    
    public BoundsBuilder(GeoPoint southwest, GeoPoint northeast) {
        LatLng southwestLatLng = southwest.toLatLng();
        LatLng northeastLatLng = northeast.toLatLng();
        // The Maps library rejects a southwest latitude above the northeast latitude.
        this.bounds = new LatLngBounds(southwestLatLng, northeastLatLng);
    }
    
    public BoundsBuilder include(GeoPoint point) {
        if (bounds == null) {
            // The first point gives a zero-area box with both corners on that point.
            LatLng latLng1 = point.toLatLng();
            LatLng latLng2 = point.toLatLng();
            bounds = new LatLngBounds(latLng1, latLng2);
        } else {
            LatLng latLng = point.toLatLng();
            // Outside the current longitude span, the bounds extend towards the nearer side.
            this.bounds = bounds.including(latLng);
        }
        return this;
    }
}
