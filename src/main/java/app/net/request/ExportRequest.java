/*
 * Sends a name and a value as two escaped text fields under GJD_ep and returns the shared empty
 * bean whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;

public class ExportRequest extends Request2 {
    public String name;
    public String value;

    public ExportRequest(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toMessage() {
        return buildMessage(name, value);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_ep";
    }

}
