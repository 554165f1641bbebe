package com.google.android.gms.maps;

/*
 * Stand-in for Google Maps' UiSettings (play-services-maps), part of the in-memory map that
 * replaces Play services here (see model/LatLng). The stand-in map draws no controls; of the
 * gestures it knows the tap and the drag, which the scroll setting turns off.
 */
public final class UiSettings {

    boolean scrollGesturesEnabled = true;
    boolean zoomControlsEnabled;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean indoorLevelPickerEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }
}
