package app.ui.handlers;

import app.network.ResultCallbackAdapter;
import app.model2.BaseBean;
import app.model2.EmptyBean;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.StartingActivity;

/**
 * On success, clears the data store's agreementsRequired flag. The response body carries nothing that is
 * used.
 */
public class StartingDisableCallback extends ResultCallbackAdapter {
    public final StartingActivity activity;

    public StartingDisableCallback(StartingActivity activity) {
        this.activity = activity;
    }

    @Override // app.network.ResultCallbackAdapter
    public void onResult(BaseBean result) {
        EmptyBean empty = (EmptyBean) result;
        GJDApplication.instance2.dataStore.agreementsRequired = false;
    }
}
