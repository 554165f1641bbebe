package app.ui.handlers;

import android.widget.Switch;

import app.permission.PermissionCallback;

import pl.fenlalia.gjd.activity.MainMapActivity;

/**
 * Each permission outcome changes only one thing: a grant enables map location, and a denial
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
    public void onGranted() {
        activity.mapController.setLocationEnabled(true);
    }

    @Override
    public void onDenied() {
        switchView.setChecked(false);
    }
}
