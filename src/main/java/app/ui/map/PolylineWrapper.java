package app.ui.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.model.GeoPoint;

import j.c.a.c.l.i.i_2;

import java.util.List;

/**
 * Wraps an i_2 delegate. A null delegate makes every call a no-op.
 */
public class PolylineWrapper {

    public i_2 delegate;

    public PolylineWrapper(i_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * The whole list from f0 gets the point appended and is passed back to delegate.a, so each
     * call does a round trip over the full list.
     */
    public void addPoint(GeoPoint point) {
        if (delegate != null) {
            List<LatLng> latLngList;
            try {
                latLngList = delegate.a.f0();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            latLngList.add(point.toLatLng());
            delegate.a(latLngList);
        }
    }

    public void remove() {
        if(delegate != null) {
            try {
                delegate.a.remove();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
