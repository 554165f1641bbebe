package app.ui.map;

import com.google.android.gms.maps.UiSettings;

/**
 * Wraps a UiSettings delegate. A null delegate makes both setters no-ops.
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

    public void setIndoorEnabled(boolean enabled) {
        if (this.delegate != null) {
            this.delegate.setIndoorLevelPickerEnabled(enabled);
        }
    }
}
