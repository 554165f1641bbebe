/*
 * Requests that a device be switched off. The constructor stores the absolute value of the id, so
 * an id of -42 is sent as 42. The reply is ignored and EmptyBean.EMPTY is returned.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class SwitchOffRequest extends Request2 {
    public long deviceId;
    public SwitchOffRequest(long deviceId)
    {
        this.deviceId = Math.abs(deviceId);
    }

    @Override
    public String toMessage() {
        return buildMessage(deviceId);
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_off";
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_switchingOff;
    }
}
