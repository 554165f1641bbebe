/*
 * Registers a push token under the "GJD_fcm" command; the message is built from the token plus a
 * gateway name, and the reply carries no data.
 */
package pl.fenlalia.gjd.communication.frames.request;

import app.model2.EmptyBean;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class RegisterFcmRequest extends Request2 {

    public String token;

    public RegisterFcmRequest(String token) {
        this.token = token;
    }

    @Override
    public String toMessage() {
        // The gateway is fixed: Gateway.FIREBASE.toString() yields the constant name "FIREBASE",
        // since the enum does not override toString.
        return buildMessage(token, Gateway.FIREBASE.toString());
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_fcm";
    }

    public enum Gateway {
        APNS,
        FIREBASE
    }
}
