/*
 * Response callback for map screen requests that expects an EmptyBean reply and leaves the
 * activity unchanged.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MainMapNoopResponseHandler extends ResultCallbackAdapter {
    private final MainMapActivity activity;

    public MainMapNoopResponseHandler(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean emptyResponse = (EmptyBean) response;
    }
}
