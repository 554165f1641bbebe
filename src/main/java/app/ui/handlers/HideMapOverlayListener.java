/*
 * Map readiness listener that hides the activity's empty state view whether map loading finishes
 * or is cancelled. Each callback uses post, which queues the change on the view's UI thread.
 */
package app.ui.handlers;

import android.view.View;

import app.ui.map.MapReadyListener;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class HideMapOverlayListener implements MapReadyListener {
    private final MainMapActivity activity;

    public HideMapOverlayListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.emptyStateView.post(() -> activity.emptyStateView.setVisibility(View.GONE));
    }

    @Override
    public void onFinish() {
        activity.emptyStateView.post(() -> activity.emptyStateView.setVisibility(View.GONE));
    }
}
