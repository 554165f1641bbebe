package app.ui.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.model.GeoPoint;

import j.c.a.c.l.i.d_2;

/**
 * Wraps a d_2 delegate. A null delegate turns every call into a no-op, and isVisible then reports
 * false. A RemoteException is rethrown unchecked as RuntimeRemoteException.
 */
public class CircleWrapper {

    public d_2 delegate;

    public CircleWrapper(d_2 delegate) {
        this.delegate = delegate;
    }

    public boolean isVisible() {
        if (delegate != null) {
            try {
                return delegate.a.isVisible();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        return false;
    }

    public void remove() {
        if (delegate != null) {
            try {
                delegate.a.remove();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    /**
     * center must be non-null whenever a delegate is present, because it is converted before the
     * call.
     */
    public void setCenter(GeoPoint center) {
        if (delegate != null) {
            LatLng latLng = center.toLatLng();
            try {
                delegate.a.d1(latLng);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    public void setVisible(boolean visible) {
        if (delegate != null) {
            try {
                delegate.a.setVisible(visible);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
