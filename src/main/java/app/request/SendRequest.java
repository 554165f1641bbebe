/*
 * Sends a message by id: the message arguments are the id followed by the constant 2. The reply is
 * ignored in favour of EmptyBean.EMPTY, and a sending dialog message resource is supplied.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class SendRequest extends Request2 {
    public long messageId;
    public SendRequest(long messageId)
    {
        this.messageId = messageId;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(messageId, 2);
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand()
    {
        return "GJDBRR_sa";
    }

    @Override
    public int getDialogMessageRes()
    {
        return R.string.dialog_connectingWithServer_sending;
    }
}
