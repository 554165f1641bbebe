package app.maps.model;

import j.c.a.c.l.i.g_2;

public class MarkerOptionsBuilder {

    public g_2 options;

    public MarkerOptionsBuilder(g_2 options) {
        this.options = options;
    }

    public static MarkerOptionsBuilder create() {
        return new MarkerOptionsBuilder(new g_2());
    }

    public MarkerOptionsBuilder setPosition(GeoPoint point) {
        // point is only read while options is non-null.
        if (options != null) options.a_4 = point.toLatLng();
        return this;
    }

    public MarkerOptionsBuilder setIcon(MarkerIcon bitmap) {
        try {
            // Any failure while building the descriptor sets options to null, and later setters
            // then do nothing.
            if (options != null) options.d = bitmap.toDescriptor();
        } catch (Exception e) {
            options = null;
        }
        return this;
    }
}
