package app.ui.handlers;

import android.widget.Switch;

import app.permission.PermissionCallback;

import pl.fenlalia.gjd.activity.MainMapActivity;

/**
 * Each permission outcome changes only one thing: a denial re-enables map location, and a grant
 * unchecks the switch.
 */
public class SwitchResetCallback implements PermissionCallback {
    private final MainMapActivity activity;
    private final Switch switchView;

    public SwitchResetCallback(MainMapActivity activity, Switch switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onDenied() {
        activity.mapController.setLocationEnabled(true);
    }

    @Override
    public void onGranted() {
        switchView.setChecked(false);
    }
}
