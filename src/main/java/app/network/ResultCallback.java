/*
 * Receives request outcomes: a parsed reply, a failure or a server error code.
 */
package app.network;

import app.model2.BaseBean;

public interface ResultCallback<T extends BaseBean> {

    void onSuccess(T result);

    boolean onFailure();

    boolean onErrorCode(int errorCode, String[] values);

}
