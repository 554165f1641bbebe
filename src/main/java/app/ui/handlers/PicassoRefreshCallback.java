/*
 * Picasso load callback tied to one trackable object. When the image loads, the adapter's activity
 * removes that trackable through removeLocalizable. Load errors are ignored and change nothing.
 */
package app.ui.handlers;

import com.squareup.picasso.Callback;

import app.model.TrackableObject;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class PicassoRefreshCallback implements Callback {

    private final MainMapActivity.ChildListAdapter adapter;
    private final TrackableObject trackable;

    public PicassoRefreshCallback(MainMapActivity.ChildListAdapter adapter, TrackableObject trackable) {
        this.adapter = adapter;
        this.trackable = trackable;
    }

    @Override
    public void onSuccess() {
        adapter.activity.removeLocalizable(trackable);
    }

    @Override
    public void onError(Exception e) {
        // Ignore
    }

}
