/*
 * Holds a map marker's data: coordinates, accuracy, timestamps, description, alert type, limit and
 * id, source, display priority and the marker and view attached to it.
 */
package app.model;

import android.view.View;
import android.widget.TextView;

import app.maps.model.GeoPoint;
import app.maps.model.MarkerWrapper;

import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationSource;

/**
 * Model for map markers with description
 */
public class LocationPoint {
    public MarkerWrapper marker;
    public Double latitude;
    public Double longitude;
    public Integer accuracy;
    public Long timestamp;
    public String description;
    public Long alertTimestamp;
    public int priority;
    public AlertType alertType;
    public LocationSource source;
    public Integer alertLimit;
    public int alertId;
    public transient View view;

    public GeoPoint toLatLng() {
        // Returns null unless both coordinates are set, e.g. latitude 52.2 with longitude null
        // gives null.
        return latitude != null && longitude != null ? new GeoPoint(latitude, longitude) : null;
    }

    public MarkerWrapper getMarker() {
        return marker;
    }

    public int getPriority() {
        return priority;
    }

    public class ViewHolder {
        public TextView label;
    }
}
