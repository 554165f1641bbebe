package app.ui.map;

import app.maps.model.GeoPoint;

import j.c.a.c.l.i.e;

/**
 * With null options every setter does nothing but still returns this, so chains keep working.
 * create always supplies fresh options.
 */
public class CircleOptionsBuilder {

    public e options;

    public CircleOptionsBuilder(e options) {
        this.options = options;
    }

    public static CircleOptionsBuilder create() {
        e options = new e();
        return new CircleOptionsBuilder(options);
    }

    /**
     * center is converted right away. It must be non-null whenever options are present.
     */
    public CircleOptionsBuilder setCenter(GeoPoint center) {
        if (this.options != null) {
            this.options.a = center.toLatLng();
        }

        return this;
    }

    public CircleOptionsBuilder setFillColor(int fillColor) {
        if (this.options != null) {
            this.options.e = fillColor;
        }

        return this;
    }

    public CircleOptionsBuilder setRadius(double radius) {
        if (this.options != null) {
            this.options.b = radius;
        }

        return this;
    }

    public CircleOptionsBuilder setStrokeColor(int strokeColor) {
        if (this.options != null) {
            this.options.d = strokeColor;
        }

        return this;
    }

    public CircleOptionsBuilder setStrokeWidth(float strokeWidth) {
        if (this.options != null) {
            this.options.c = strokeWidth;
        }

        return this;
    }

    public CircleOptionsBuilder setVisible(boolean visible) {
        if (this.options != null) {
            this.options.g_3 = visible;
        }

        return this;
    }
}
