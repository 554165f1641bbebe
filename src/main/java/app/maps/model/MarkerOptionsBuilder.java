/*
 * Fills a Maps MarkerOptions through chainable setters, where position and icon are aliases of
 * setPosition and setIcon.
 */
package app.maps.model;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerOptionsBuilder {

    public MarkerOptions options;

    public MarkerOptionsBuilder(MarkerOptions options) {
        this.options = options;
    }

    public static MarkerOptionsBuilder create() {
        return new MarkerOptionsBuilder(new MarkerOptions());
    }

    public MarkerOptionsBuilder setPosition(GeoPoint point) {
        // A null point throws here as long as options is still set.
        if (options != null) options.position(point.toLatLng());
        return this;
    }

    public MarkerOptionsBuilder position(GeoPoint point) {
        return setPosition(point);
    }

    public MarkerOptionsBuilder icon(MarkerIcon bitmap) {
        return setIcon(bitmap);
    }

    public MarkerOptionsBuilder setIcon(MarkerIcon bitmap) {
        try {
            // Any failure here, including a null icon, sets options to null. Every later setter
            // then skips its work, and callers reading options get null.
            if (options != null) options.icon(bitmap.toDescriptor());
        } catch (Exception e) {
            options = null;
        }
        return this;
    }
}
