package app.ui.map;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import app.maps.model.GeoPoint;

/**
 * Wraps a Circle delegate. A null delegate turns every call into a no-op, and isVisible then reports
 * false.
 */
public class CircleWrapper {

    public Circle delegate;

    public CircleWrapper(Circle delegate) {
        this.delegate = delegate;
    }

    public boolean isVisible() {
        if (delegate != null) {
            return delegate.isVisible();
        }
        return false;
    }

    public void remove() {
        if (delegate != null) {
            delegate.remove();
        }
    }

    /**
     * center must be non-null whenever a delegate is present, because it is converted before the
     * call.
     */
    public void setCenter(GeoPoint center) {
        if (delegate != null) {
            LatLng latLng = center.toLatLng();
            delegate.setCenter(latLng);
        }
    }

    public void setVisible(boolean visible) {
        if (delegate != null) {
            delegate.setVisible(visible);
        }
    }
}
