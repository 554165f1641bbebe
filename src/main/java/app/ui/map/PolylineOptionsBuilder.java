package app.ui.map;

import app.maps.model.GeoPoint;

import j.c.a.c.l.i.j_2;

/**
 * With null options every setter does nothing but still returns this for chaining.
 */
public class PolylineOptionsBuilder {

    public j_2 options;

    public PolylineOptionsBuilder(j_2 options) {
        this.options = options;
    }

    public static PolylineOptionsBuilder create() {
        return new PolylineOptionsBuilder(new j_2());
    }

    /**
     * Points are appended in argument order after any earlier ones. An empty call adds nothing.
     */
    public PolylineOptionsBuilder addPoints(GeoPoint... geoPoint) {
        if (this.options != null) {
            for (GeoPoint point : geoPoint) {
                this.options.a.add(point.toLatLng());
            }
        }
        return this;
    }

    public PolylineOptionsBuilder setColor(int color) {
        if (this.options != null) {
            this.options.c = color;
        }

        return this;
    }

    public PolylineOptionsBuilder setWidth(float width) {
        if (this.options != null) {
            this.options.b = width;
        }

        return this;
    }
}
