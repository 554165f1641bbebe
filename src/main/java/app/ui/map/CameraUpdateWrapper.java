package app.ui.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.model.BoundsBuilder;
import app.maps.model.GeoPoint;

import j.c.a.c.l.a;

// A NullPointerException while building an update leaves the wrapped update null.
public class CameraUpdateWrapper {

    /**
     * May be null when building the update failed, as described above.
     */
    public a cameraUpdate;

    public CameraUpdateWrapper(a cameraUpdate) {
        this.cameraUpdate = cameraUpdate;
    }

    /**
     * A null location makes toLatLng throw, so the result wraps a null update rather than
     * reporting an error.
     */
    public static CameraUpdateWrapper newLatLng(GeoPoint location) {
        a cameraUpdate = null;
        try {
            LatLng latLng = location.toLatLng();
            try {
                cameraUpdate = new a(g.a.b.b.g.j_2.h2().s0(latLng));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }

    /**
     * A null builder is swallowed in the same way. Bounds are passed on as they are, together with
     * the padding.
     */
    public static CameraUpdateWrapper newLatLngBounds(final BoundsBuilder builder, int padding) {
        a cameraUpdate = null;
        try {
            LatLngBounds bounds = builder.bounds;
            try {
                cameraUpdate = new a(g.a.b.b.g.j_2.h2().t(bounds, padding));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }

    /**
     * A null location behaves as in newLatLng. The zoom is passed unchanged.
     */
    public static CameraUpdateWrapper newLatLngZoom(GeoPoint location, float zoom) {
        a cameraUpdate = null;
        try {
            LatLng latLng = location.toLatLng();
            try {
                cameraUpdate = new a(g.a.b.b.g.j_2.h2().Y0(latLng, zoom));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } catch (NullPointerException e) {
        }
        return new CameraUpdateWrapper(cameraUpdate);
    }
}
