/*
 * Sends a single id with the deleting dialog message and ignores the reply content, returning
 * EmptyBean.EMPTY.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class DeleteRequest extends Request2 {

    public long id;

    public DeleteRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        // Unlike DeviceIdRequest and ForwardRequest, the id keeps its sign, so a negative id is
        // sent negative.
        return buildMessage(id);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_cd";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_deleting;
    }
}
