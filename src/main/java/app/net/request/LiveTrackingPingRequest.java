/*
 * Sends GJDPT_ltping with no arguments and maps the JSON token of the reply onto
 * TrackerLiveTrackingPingResponse.
 */
package app.net.request;

import com.google.gson.Gson;

import app.model2.BaseBean;
import app.util.ParamReader;

import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingPingResponse;

public class LiveTrackingPingRequest extends Request2 {
    @Override
    public String toMessage() {
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        String json = reader.nextToken();
        // Only commas are restored here, unlike unescape(), which also restores "!" and "*".
        return new Gson().fromJson(json.replace("&#44;", ","), TrackerLiveTrackingPingResponse.class);
    }

    @Override
    public String getCommand() {
        return "GJDPT_ltping";
    }
}
