/*
 * Sends GJD_lo with no arguments and returns the shared empty bean whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;

public class LogoutRequest extends Request2 {

    @Override
    public String toMessage() {
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_lo";
    }
}
