/*
 * Sends a tracking request with the time as an absolute value, followed by sequence, token and
 * key, in that order. The stored time keeps its sign; only the copy that is sent is made
 * non-negative. The reply is ignored.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class TrackRequest extends Request2 {
    public long time;
    public int sequence;
    public String token;
    public String key;

    public TrackRequest(long time, int sequence, String token, String key)
    {
        this.time = time;
        this.sequence = sequence;
        this.token = token;
        this.key = key;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(Math.abs(time), sequence, token, key);
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDPT_li";
    }
}
