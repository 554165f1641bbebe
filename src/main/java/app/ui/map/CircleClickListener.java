package app.ui.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Adds no methods; it gives GoogleMap.OnCameraMoveStartedListener a name in this package.
 */
public interface CircleClickListener extends GoogleMap.OnCameraMoveStartedListener {
}
