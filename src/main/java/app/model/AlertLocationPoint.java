package app.model;

import android.content.Context;
import android.view.View;

import app.maps.model.MarkerWrapper;

import app.ui.map.MarkerSelectionListener;

import pl.fenlalia.gjd.beans.LocationPointForDescription;
import pl.fenlalia.gjd.enums.AlertType;

/**
 * Alert Location Point class.
 *
 */
public class AlertLocationPoint extends LocationPointForDescription {

    public AlertLocationPoint(Double latitude, Double longitude, String timeString, String description, AlertType alertType, String alertName, Integer accuracy, Integer icon, Integer background) {
        // Only the position, icon and background are used. Calling intValue throws
        // NullPointerException when either resource is null.
        value = null;
        this.latitude = latitude;
        this.longitude = longitude;
        // both resources must be present
        background.intValue();
        icon.intValue();
    }



	@Override
	public MarkerSelectionListener createHolder(Context context) {
		// Selecting the marker calls hideInfoWindow on it.
		return MarkerWrapper::hideInfoWindow;
	}

	@Override
	public View getView() {
		return null;
	}
}
