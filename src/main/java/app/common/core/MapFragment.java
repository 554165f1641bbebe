package app.common.core;

import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.GJDApplication;

/**
 * Callback of the logout request: once the server has ended the session, the app closes it too;
 * also when the server holds it no more (the account deleted) or cannot be reached.
 */
public class MapFragment extends ResultCallbackAdapter<BaseBean> {

    public final GJDApplication application;

    public MapFragment(GJDApplication application) {
        this.application = application;
    }

    @Override
    public void onSuccess(BaseBean result) {
        application.closeApp();
    }

    @Override
    public boolean onErrorCode(int errorCode, String[] values) {
        application.closeApp();
        return true;
    }

    @Override
    public boolean onFailure() {
        application.closeApp();
        return true;
    }
}
