/*
 * Describes a one-time-password request: it carries an identifier and the purpose of the code,
 * hands both to the inherited buildMessage under the "GJD_otp" command, and reads no data from the
 * reply.
 */
package pl.fenlalia.gjd.communication.frames.request;

import app.model2.EmptyBean;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class OneTimePasswordRequest extends Request2 {

    public String identifier;
    public OneTimePasswordType type;

    public OneTimePasswordRequest(String identifier, OneTimePasswordType type) {
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    public String toMessage() {
        return buildMessage(identifier, type);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        // Returns the shared empty bean without touching the reader, so any reply payload is
        // ignored.
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_otp";
    }

    public enum OneTimePasswordType {
        REGISTRATION,
        CONNECT_ACCOUNT,
        RESET_PASSWORD,
        INVITATION,
        AGREES
    }
}
