/*
 * Sends one id, made non-negative, and ignores the reply content.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class DeviceIdRequest extends Request2 {

    public long id;

    public DeviceIdRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        // Math.abs turns -5 into 5; Long.MIN_VALUE has no positive counterpart and stays negative.
        return buildMessage(Math.abs(id));
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_m";
    }
}
