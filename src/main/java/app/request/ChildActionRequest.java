/*
 * Sends an action on a child, identified by its id, and keeps nothing from the reply; the progress
 * dialog shows the sending message.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.ServerActionOnChildEnum;
import pl.fenlalia.gjd_zwd.R;

public class ChildActionRequest extends Request2 {

    public ServerActionOnChildEnum action;
    public long childId;

    public ChildActionRequest(ServerActionOnChildEnum action, long childId) {
        this.action = action;
        this.childId = childId;
    }

    @Override
    public String toMessage() {
        // The child id goes first and the action's code second, the reverse of the constructor's
        // order; a null action throws NullPointerException here.
        return buildMessage(childId, action.getCode());
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_sending;
    }

    @Override
    public String getCommand() {
        return "GJD_ra";
    }

}
