/*
 * Sends GJD_da with no arguments, so the frame is just the command and its checksum, and returns
 * the shared empty bean whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;

import pl.fenlalia.gjd_zwd.R;

public class DeleteDataRequest extends Request2 {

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
        return "GJD_da";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_deleting;
    }
}
