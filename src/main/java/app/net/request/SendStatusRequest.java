/*
 * Sends a long date value and a boolean status under GJD_scsl, and returns the shared empty bean
 * whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;

import pl.fenlalia.gjd_zwd.R;

public class SendStatusRequest extends Request2 {
    public SendStatusRequest(long sendDate, boolean sendStatus) {
        this.sendDate = sendDate;
        this.sendStatus = sendStatus;
    }

    public long sendDate;
    public boolean sendStatus;

    @Override
    public String toMessage() {
        // The long goes out as decimal text and the boolean as 1 or 0, so (1000, true) gives
        // ",1000,1".
        return buildMessage(sendDate, sendStatus);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_scsl";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_sending;
    }
}
