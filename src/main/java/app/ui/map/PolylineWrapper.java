package app.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import app.maps.model.GeoPoint;

import java.util.List;

/**
 * Wraps a Polyline delegate. A null delegate makes every call a no-op.
 */
public class PolylineWrapper {

    public Polyline delegate;

    public PolylineWrapper(Polyline delegate) {
        this.delegate = delegate;
    }

    /**
     * The whole list from getPoints gets the point appended and is passed back to setPoints, so each
     * call does a round trip over the full list.
     */
    public void addPoint(GeoPoint point) {
        if (delegate != null) {
            List<LatLng> latLngList;
            latLngList = delegate.getPoints();
            latLngList.add(point.toLatLng());
            delegate.setPoints(latLngList);
        }
    }

    public void remove() {
        if(delegate != null) {
            delegate.remove();
        }
    }
}
