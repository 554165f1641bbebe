package app.maps.model;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import j.c.a.c.l.i.f;

/**
 * Wraps a map marker. Each RemoteException is rethrown unchecked as RuntimeRemoteException.
 */
public class MarkerWrapper {
    
    public f marker;
    
    public MarkerWrapper(f marker) {
        this.marker = marker;
    }
    
    public void setPosition(GeoPoint point) {
        // A null point is ignored.
        if (point != null && marker != null) {
            LatLng latLng = point.toLatLng();
            try {
                marker.a.a0(latLng);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public GeoPoint getPosition() {
        if (marker != null) {
            LatLng position;
            try {
                position = marker.a.getPosition();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            // Null when the reported position is null.
            return GeoPoint.fromLatLng(position);
        }
        return null;
    }
    
    /**
     * bitmap must be non-null. Its descriptor is built before the marker is touched.
     */
    public void setIcon(MarkerIcon bitmap) {
        if (marker != null) {
            j.c.a.c.l.i.a descriptor = bitmap.toDescriptor();
            try {
                j.c.a.c.g.b wrapper = descriptor.a;
                marker.a.m1(wrapper);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public void remove() {
        if (marker != null) {
            try {
                marker.a.remove();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public void showInfoWindow() {
        if (marker != null) {
            try {
                marker.a.s();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public void hideInfoWindow() {
        if (marker != null) {
            try {
                marker.a.b1();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public void setVisible(boolean visible) {
        if (marker != null) {
            try {
                marker.a.setVisible(visible);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    /**
     * False once marker is null. Every other method then does nothing or returns null or false.
     */
    public boolean isValid() {
        return marker != null;
    }
    
    public boolean isInfoWindowShown() {
        if (marker != null) {
            try {
                return marker.a.y();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        return false;
    }
    
    public void setRotation(float rotation) {
        if (marker != null) {
            try {
                marker.a.u(rotation);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    public void setZIndex(int zIndex) {
        if (marker != null) {
            try {
                // The int z-index is widened to float.
                marker.a.f((float) zIndex);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
    
    @Override
    public boolean equals(@Nullable Object obj) {
        // Equal to a wrapper holding an equal marker, or to a raw marker equal to the wrapped one.
        // A null marker equals nothing, not even its own wrapper.
        if (obj instanceof MarkerWrapper) {
            return equals(((MarkerWrapper) obj).marker);
        } else if (obj instanceof f) {
            return marker != null && ((f) obj).equals(marker);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the wrapped marker to stay consistent with equals.
        return marker != null ? marker.hashCode() : 0;
    }
}
