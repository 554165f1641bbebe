/*
 * Completion callback for animated camera moves, passed in by GoogleMapWrapper.moveCamera.
 */
package app.ui.map;

import com.google.android.gms.maps.GoogleMap;

public interface MapReadyListener extends GoogleMap.CancelableCallback {
}
