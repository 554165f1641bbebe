/*
 * Carries one request outcome from fetchResponse to dispatchResult. Status 0 means a reply arrived
 * and status 1 means failure. A reply carries either a payload or an error code with its values.
 */
package app.network;

import app.model2.BaseBean;

import app.net.request.Request2;

import java.io.Serializable;

public class ApiResult<T extends BaseBean> implements Serializable {

    public int status;
    public T payload;

    /**
     * Fields after the error code, set only by the error constructor.
     */
    public String[] values;

    // -1 means no error code was returned
    public int errorCode = -1;

    public ApiResult(int status, Request2 request, T payload) {
        this.status = status;
        this.payload = payload;
    }

    public ApiResult(int status, Request2 request, int errorCode, String[] values) {
        this.status = status;
        this.errorCode = errorCode;
        this.values = values;
    }

}
