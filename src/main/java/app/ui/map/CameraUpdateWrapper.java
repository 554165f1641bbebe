/*
 * Builds Google Maps camera updates from the app's GeoPoint and BoundsBuilder types and wraps them
 * for GoogleMapWrapper.moveCamera and animateCamera, which pass the inner cameraUpdate straight to
 * the map. Each factory catches the NullPointerException raised by a null location or builder, so
 * callers always get a wrapper back, never null itself.
 */
package app.ui.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;

// A NullPointerException while building an update leaves the wrapped update null.
public class CameraUpdateWrapper {

    /**
     * Public and mutable; GoogleMapWrapper reads this field directly rather than through an
     * accessor.
     */
    public CameraUpdate cameraUpdate;

    public CameraUpdateWrapper(CameraUpdate cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
    }

    public static CameraUpdateWrapper newLatLng(GeoPoint location) {
        CameraUpdate cameraUpdate = null;
        try {
            LatLng latLng = location.toLatLng();
            cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }

    /**
     * bounds is read from the builder as it stands at call time; padding is in pixels and is kept
     * between the bounds and every edge of the map view.
     */
    public static CameraUpdateWrapper newLatLngBounds(final BoundsBuilder builder, int padding) {
        CameraUpdate cameraUpdate = null;
        try {
            LatLngBounds bounds = builder.bounds;
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }

    /**
     * zoom is passed to the factory unchanged, with no clamping here.
     */
    public static CameraUpdateWrapper newLatLngZoom(GeoPoint location, float zoom) {
        CameraUpdate cameraUpdate = null;
        try {
            LatLng latLng = location.toLatLng();
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }
}
