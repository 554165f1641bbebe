/*
 * Requests one configuration text from the server: the caller-supplied command string is the only
 * message argument, and the reply's first string field becomes the text of a TextResponse.
 */
package app.request;

import app.data.event.TextResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class ConfigRequest extends Request2 {

    public String command;
    public ConfigRequest(String command)
    {
        this.command = command;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(command);
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        TextResponse result = new TextResponse();
        result.text = param.nextString();
        return result;
    }

    @Override
    public String getCommand()
    {
        return "GJD_gcbroh";
    }
}
