/*
 * Sends one non-negative id and ignores the reply content; no dialog message is overridden.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class ForwardRequest extends Request2 {

    public long id;

    public ForwardRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        // For id -12 the message carries 12, the same as for 12.
        return buildMessage(Math.abs(id));
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_fw";
    }
}
