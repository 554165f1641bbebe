package app.network;

import app.model2.BaseBean;

/**
 * Both failure hooks default to returning false, so subclasses need only implement onSuccess.
 */
public abstract class ResultCallbackAdapter<T extends BaseBean> implements ResultCallback<T> {

    @Override
    public boolean onFailure() {
        return false;
    }

    @Override
    public boolean onErrorCode(int errorCode, String[] values) {
        return false;
    }
}
