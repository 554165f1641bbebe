/*
 * Lets callers toggle map UI controls and gestures on a UiSettings without repeating null checks,
 * one setter per UiSettings call.
 */
package app.ui.map;

import com.google.android.gms.maps.UiSettings;

/**
 * Wraps a UiSettings delegate. A null delegate makes every setter a no-op.
 */
public class UiSettingsWrapper {

    public UiSettings delegate;

    public UiSettingsWrapper(UiSettings delegate) {
        this.delegate = delegate;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setMapToolbarEnabled(enabled);
        }
    }

    /**
     * Forwards to setIndoorLevelPickerEnabled, so only the indoor level picker control is shown or
     * hidden.
     */
    public void setIndoorEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setIndoorLevelPickerEnabled(enabled);
        }
    }

    public void setZoomControlsEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setZoomControlsEnabled(enabled);
        }
    }

    /**
     * Turns every gesture type on or off in one call.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setAllGesturesEnabled(enabled);
        }
    }
}
