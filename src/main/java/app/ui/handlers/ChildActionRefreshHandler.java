/*
 * Response callback that closes the child action screen through finishWithSuccess once the server
 * replies with an EmptyBean. A reply of any other type fails the cast before the screen is
 * finished.
 */
package app.ui.handlers;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.activity.ChildActionActivity;

public class ChildActionRefreshHandler extends ResultCallbackAdapter {
    private final ChildActionActivity activity;

    public ChildActionRefreshHandler(ChildActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BaseBean response) {
        EmptyBean responseObject = (EmptyBean) response;
        activity.finishWithSuccess();
    }
}
