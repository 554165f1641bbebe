/*
 * Wraps a Maps Marker with null checks, taking GeoPoint and MarkerIcon instead of LatLng and
 * descriptors. With no marker held, every setter does nothing and the getters return null or
 * false. Equality and hashing follow the held marker, so a wrapper can match another wrapper or a
 * bare Marker.
 */
package app.maps.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps a map marker.
 */
public class MarkerWrapper {
    
    public Marker marker;
    
    public MarkerWrapper(Marker marker) {
        this.marker = marker;
    }
    
    public void setPosition(GeoPoint point) {
        if (point != null && marker != null) {
            LatLng latLng = point.toLatLng();
            marker.setPosition(latLng);
        }
    }
    
    public GeoPoint getPosition() {
        if (marker != null) {
            LatLng position;
            position = marker.getPosition();
            // Builds a new GeoPoint, so changing it does not move the marker.
            return GeoPoint.fromLatLng(position);
        }
        return null;
    }
    
    public void setIcon(MarkerIcon bitmap) {
        if (marker != null) {
            // A null icon throws here when a marker is held.
            BitmapDescriptor descriptor = bitmap.toDescriptor();
            marker.setIcon(descriptor);
        }
    }
    
    public void remove() {
        if (marker != null) {
            marker.remove();
        }
    }
    
    public void showInfoWindow() {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }
    
    public void hideInfoWindow() {
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }
    
    public void setVisible(boolean visible) {
        if (marker != null) {
            marker.setVisible(visible);
        }
    }
    
    public boolean isValid() {
        // Only checks the reference. remove does not clear it, so this stays true after removal.
        return marker != null;
    }
    
    public boolean isInfoWindowShown() {
        if (marker != null) {
            return marker.isInfoWindowShown();
        }
        return false;
    }
    
    public void setAlpha(float alpha) {
        if (marker != null) {
            marker.setAlpha(alpha);
        }
    }
    
    public void setZIndex(int zIndex) {
        if (marker != null) {
            // The Maps z-index is a float, so the int is widened: 3 becomes 3.0f.
            marker.setZIndex((float) zIndex);
        }
    }
    
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof MarkerWrapper) {
            // Recurses into the Marker branch. A wrapper holding null falls through to false, so
            // two empty wrappers are unequal even though both hash to 0.
            return equals(((MarkerWrapper) obj).marker);
        } else if (obj instanceof Marker) {
            return marker != null && ((Marker) obj).equals(marker);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return marker != null ? marker.hashCode() : 0;
    }
}
