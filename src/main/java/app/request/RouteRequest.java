/*
 * Sends a path under one id with the sending message and ignores the reply content.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class RouteRequest extends Request2 {

    public long id;
    public String path;

    public RouteRequest(long id, String path) {
        // The id is made non-negative here, once, so the field already holds the sent value; path
        // goes out as given.
        this.id = Math.abs(id);
        this.path = path;
    }

    @Override
    public String toMessage() {
        return buildMessage(id, path);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_rt";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_sending;
    }
}
