/*
 * Opens a tracker on the map from a text reply that holds its numeric id.
 */
package app.ui.handlers;

import app.data.event.TextResponse;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MainMapOpenTrackerHandler extends ResultCallbackAdapter {
    private final MainMapActivity activity;

    public MainMapOpenTrackerHandler(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        TextResponse responseObject = (TextResponse) response;
        // Empty text skips the switch. Any other text must parse as a long: "42" passes 42 to
        // onItemIdChanged, while non-numeric text throws NumberFormatException.
        if (!responseObject.text.isEmpty()) {
            MainMapActivity.onItemIdChanged(activity, Long.parseLong(responseObject.text));
        }
    }
}
