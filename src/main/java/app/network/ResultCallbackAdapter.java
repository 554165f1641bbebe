package app.network;

import app.model2.BaseBean;

/**
 * Both failure hooks default to returning false, so subclasses need only implement onSuccess.
 */
public abstract class ResultCallbackAdapter<T extends BaseBean> implements ResultCallback<T> {

    /**
     * Subclasses take the reply in onResult, onResponse or onEvent; each of them runs here.
     */
    @Override
    public void onSuccess(T result) {
        onResult(result);
        onResponse(result);
        onEvent(result);
    }

    public void onResult(T result) {
    }

    public void onResponse(T result) {
    }

    public void onEvent(T result) {
    }

    @Override
    public boolean onFailure() {
        return false;
    }

    @Override
    public boolean onErrorCode(int errorCode, String[] values) {
        return false;
    }
}
