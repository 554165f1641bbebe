/*
 * Refreshes the tracker view once a map operation ends. On finish it always refreshes for the
 * current selection. On cancel it refreshes only if the selection still equals the item the
 * operation was started for.
 */
package app.ui.handlers;

import app.model.TrackableObject;
import app.ui.map.MapReadyListener;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MainMapFinishListener implements MapReadyListener {

    public final TrackableObject expectedItem;

    public final MainMapActivity activity;

    public MainMapFinishListener(final MainMapActivity activity, final TrackableObject expectedItem) {
        this.activity = activity;
        this.expectedItem = expectedItem;
    }

    @Override
    public void onFinish() {
        activity.refreshTrackerView(activity.selectedItem);
    }

    @Override
    public void onCancel() {
        // expectedItem must be non-null, since equals is called on it.
        if (expectedItem.equals(activity.selectedItem)) {
            activity.refreshTrackerView(activity.selectedItem);
        }
    }
}
