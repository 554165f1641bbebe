/*
 * Records the tracker id from the reply in MainMapActivity's static awaitingLocalizationIds
 * collection. Because that collection is static, it is shared across activity instances, so the
 * map screen can read an id added from the child edit screen.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.ChildEditActivity;
import pl.fenlalia.gjd.activity.MainMapActivity;
import pl.fenlalia.gjd.server.communication.frames.response.TrackerCrudResponse;

public class TrackerCrudHandler extends ResultCallbackAdapter {
    private final ChildEditActivity activity;

    public TrackerCrudHandler(ChildEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        TrackerCrudResponse responseObject = (TrackerCrudResponse) response;
        MainMapActivity.awaitingLocalizationIds.add(responseObject.trackerId);
    }
}
