/*
 * Sends a text and a LocalizableType as the two message arguments, in that order, under one fixed
 * command whatever the type. It reads a single long from the reply and returns it in an
 * IdResponse.
 */
package app.request;

import app.data.event.IdResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.LocalizableType;

public class LocalizableRequest extends Request2 {
    public String text;
    public LocalizableType localizable;
    public LocalizableRequest(String text, LocalizableType localizable)
    {
        this.text = text;
        this.localizable = localizable;
    }

    @Override
    public String toMessage() {
        return buildMessage(text, localizable);
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        return new IdResponse(param.nextLong());
    }

    @Override
    public String getCommand() {
        return "GJD_gifh";
    }
}
