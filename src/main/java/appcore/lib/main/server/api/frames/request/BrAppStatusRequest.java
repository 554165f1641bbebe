package appcore.lib.main.server.api.frames.request;

import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import appcore.lib.main.server.api.frames.response.ChildStatusResponse;

/**
 * Asks whether the app is installed and activated on the child's phone. The reply carries the
 * child's status, the activation flag, a title and the text to send the child by SMS.
 */
public class BrAppStatusRequest extends Request2 {

    public long childId;

    public BrAppStatusRequest(long childId) {
        this.childId = childId;
    }

    @Override
    public String toMessage() {
        return buildMessage(childId);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        ChildStatusResponse data = new ChildStatusResponse();
        data.status = tokens.nextInteger();
        data.appActivated = tokens.nextBoolean();
        data.name = tokens.nextString();
        data.value = tokens.nextString();
        return data;
    }

    @Override
    public String getCommand() {
        return "GJD_gbas";
    }
}
