/*
 * Builds Google Maps CircleOptions fluently, converting GeoPoint centers with toLatLng. Every
 * setter writes straight into the wrapped options and returns the same builder, so calls chain in
 * any order. create starts from a fresh CircleOptions, and the unprefixed methods forward to their
 * set counterparts so both naming styles share one path.
 */
package app.ui.map;

import app.maps.model.GeoPoint;

import com.google.android.gms.maps.model.CircleOptions;

public class CircleOptionsBuilder {

    /**
     * Public and mutable: a null value turns every setter into a no-op that still returns this, so
     * a chain never breaks.
     */
    public CircleOptions options;

    public CircleOptionsBuilder(CircleOptions options) {
        this.options = options;
    }

    public static CircleOptionsBuilder create() {
        CircleOptions options = new CircleOptions();
        return new CircleOptionsBuilder(options);
    }

    /**
     * The center is converted only when options is non-null, so a null center fails only when
     * there are options to write to.
     */
    public CircleOptionsBuilder setCenter(GeoPoint center) {
        if (this.options != null) {
            this.options.center(center.toLatLng());
        }

        return this;
    }

    public CircleOptionsBuilder setFillColor(int fillColor) {
        if (this.options != null) {
            this.options.fillColor(fillColor);
        }

        return this;
    }

    public CircleOptionsBuilder setRadius(double radius) {
        if (this.options != null) {
            this.options.radius(radius);
        }

        return this;
    }

    public CircleOptionsBuilder setStrokeColor(int strokeColor) {
        if (this.options != null) {
            this.options.strokeColor(strokeColor);
        }

        return this;
    }

    public CircleOptionsBuilder setStrokeWidth(float strokeWidth) {
        if (this.options != null) {
            this.options.strokeWidth(strokeWidth);
        }

        return this;
    }

    public CircleOptionsBuilder radius(double radius) {
        return setRadius(radius);
    }

    public CircleOptionsBuilder strokeColor(int strokeColor) {
        return setStrokeColor(strokeColor);
    }

    public CircleOptionsBuilder strokeWidth(float strokeWidth) {
        return setStrokeWidth(strokeWidth);
    }

    public CircleOptionsBuilder fillColor(int fillColor) {
        return setFillColor(fillColor);
    }

    public CircleOptionsBuilder visible(boolean visible) {
        return setVisible(visible);
    }

    public CircleOptionsBuilder setVisible(boolean visible) {
        if (this.options != null) {
            this.options.visible(visible);
        }

        return this;
    }
}
