package app.ui.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * Adds no methods; it gives GoogleMap.OnCameraIdleListener a name in this package.
 */
public interface CircleLongClickListener extends GoogleMap.OnCameraIdleListener {
}
