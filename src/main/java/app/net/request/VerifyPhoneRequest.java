/*
 * Sends a code and a token under GJD_vp3 and reads one integer from the reply into a Count.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.Count;
import app.util.ParamReader;

public class VerifyPhoneRequest extends Request2 {
    public String code;
    public String token;
    
    public VerifyPhoneRequest(String code, String token) {
        this.code = code;
        this.token = token;
    }

    @Override
    public String toMessage() {
        // Both values are escaped text fields, and a null value is sent as an empty field.
        return buildMessage(code, token);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        Count count = new Count();
        count.count = reader.nextInteger();
        return count;
    }

    @Override
    public String getCommand() {
        return "GJD_vp3";
    }
}
