/*
 * Reports the client type, login and version in one request and ignores the reply content,
 * returning the shared EmptyBean.EMPTY; the dialog shows the actualizing message while it runs.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class ClientInfoRequest extends Request2 {

    public int clientType;
    public String login;
    public String version;

    public ClientInfoRequest(int clientType, String login, String version) {
        this.clientType = clientType;
        this.login = login;
        this.version = version;
    }

    @Override
    public String toMessage() {
        // Values go to buildMessage in constructor order; a null login or version is passed on to
        // it as is.
        return buildMessage(clientType, login, version);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDVIP_scli";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_actualizing;
    }

}
