/*
 * Builds camera updates as functions the in-memory map applies to its current camera and size: a
 * new target keeps zoom, tilt and bearing, while fitting bounds derives zoom from Mercator spans.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), part of the in-memory map that
 * replaces Play services here (see model/LatLng).
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, width, height, density) -> new CameraPosition(latLng, zoom, camera.tilt, camera.bearing));
    }

    /** Centres the bounds at the largest zoom (2 to 21) that fits them, with padding, in the map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = Projection.mercatorX(bounds.southwest.longitude);
            double east = Projection.mercatorX(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = Projection.mercatorY(bounds.northeast.latitude);
            double south = Projection.mercatorY(bounds.southwest.latitude);
            double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north)) / (256 * density);
            double zoom = Math.log(scale) / Math.log(2);
            LatLng target = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
            return new CameraPosition(target, (float) (zoom >= 21 ? 21 : zoom >= 2 ? zoom : 2), 0, 0);
        });
    }
}
