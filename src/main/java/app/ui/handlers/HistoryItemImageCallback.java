/*
 * Picasso callback for the history details avatar. When the image loads, it clears the color
 * filter on addDataAvatar so the image shows in its own colours. A failed load changes nothing.
 */
package app.ui.handlers;

import com.squareup.picasso.Callback;

import pl.fenlalia.gjd.activity.HistoryItemDetailsActivity;

public class HistoryItemImageCallback implements Callback {
    public final HistoryItemDetailsActivity activity;

    public HistoryItemImageCallback(HistoryItemDetailsActivity activity) {
        this.activity = activity;
    }

    @Override // com.squareup.picasso.Callback
    public void onSuccess() {
        this.activity.addDataAvatar.clearColorFilter();
    }

    @Override // com.squareup.picasso.Callback
    public void onError(Exception e) {
    }
}
