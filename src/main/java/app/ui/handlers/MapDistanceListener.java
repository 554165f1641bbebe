/*
 * Passes the record id from a successful response to the map activity as its new item id. Math.abs
 * makes the id non-negative, so a returned -42 is passed as 42.
 */
package app.ui.handlers;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.data.event.IdResponse;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MapDistanceListener extends ResultCallbackAdapter {

    public final MainMapActivity activity;

    public MapDistanceListener(final MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(final BaseBean baseBean) {
        IdResponse result = (IdResponse) baseBean;

        MainMapActivity.onItemIdChanged(activity, Math.abs(result.recordId));
    }
}
