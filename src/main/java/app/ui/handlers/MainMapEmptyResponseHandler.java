/*
 * Response callback for map screen requests whose reply is an EmptyBean. It holds the activity but
 * takes no action on the reply.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class MainMapEmptyResponseHandler extends ResultCallbackAdapter {
    private final MainMapActivity activity;

    public MainMapEmptyResponseHandler(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
    }
}
