/*
 * Sends one id and reads a seven-value reply into a StatusResponse, keeping only name, type, value
 * and enabled.
 */
package app.request;

import app.data.event.StatusResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class GroupCheckRequest extends Request2 {

    public long id;

    public GroupCheckRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        // The id keeps its sign and is followed by an explicit null second value.
        return buildMessage(id, null);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        StatusResponse data = new StatusResponse();

        // the first two values and the fifth are read but not used
        tokens.nextInteger();
        tokens.nextString();
        data.name = tokens.nextString();
        data.type = tokens.nextInteger();
        tokens.nextString();
        data.value = tokens.nextString();
        // enabled is the last value read; anything after it in the reply is left unread.
        data.enabled = tokens.nextBoolean();

        return data;
    }

    @Override
    public String getCommand() {
        return "GJD_gc";
    }
}
