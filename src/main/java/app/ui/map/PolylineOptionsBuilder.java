/*
 * Builds Google Maps PolylineOptions fluently; each call writes into the wrapped options and
 * returns this, and a null options makes every call a no-op that still chains.
 */
package app.ui.map;

import app.maps.model.GeoPoint;

import com.google.android.gms.maps.model.PolylineOptions;

public class PolylineOptionsBuilder {

    public PolylineOptions options;

    public PolylineOptionsBuilder(PolylineOptions options) {
        this.options = options;
    }

    public static PolylineOptionsBuilder create() {
        return new PolylineOptionsBuilder(new PolylineOptions());
    }

    /**
     * Points are appended in argument order after any added earlier; an empty call adds nothing,
     * while a null element throws once options exist.
     */
    public PolylineOptionsBuilder addPoints(GeoPoint... geoPoint) {
        if (this.options != null) {
            for (GeoPoint point : geoPoint) {
                this.options.add(point.toLatLng());
            }
        }
        return this;
    }

    public PolylineOptionsBuilder setColor(int color) {
        if (this.options != null) {
            this.options.color(color);
        }

        return this;
    }

    public PolylineOptionsBuilder setWidth(float width) {
        if (this.options != null) {
            this.options.width(width);
        }

        return this;
    }
}
