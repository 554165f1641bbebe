/*
 * Sends a tracker activation request as JSON under GJDPT_lt and maps the JSON token of the reply
 * onto TrackerLiveTrackingResponse.
 */
package app.net.request;

import com.google.gson.Gson;

import app.model.TrackerActivationRequest;
import app.model2.BaseBean;
import app.util.ParamReader;

import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingResponse;

public class LiveTrackingRequest extends Request2 {
    public TrackerActivationRequest location;

    public LiveTrackingRequest(TrackerActivationRequest location) {
        this.location = location;
    }

    @Override
    public String toMessage() {
        // Only the location is serialized, not this request object, and wrapping it in JsonValue
        // keeps it away from escape().
        return buildMessage(new JsonValue(new Gson().toJson(location)));
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        String json = reader.nextToken();
        // Only the comma code is turned back into a comma; any other escape code stays in the
        // text.
        return new Gson().fromJson(json.replace("&#44;", ","), TrackerLiveTrackingResponse.class);
    }

    @Override
    public String getCommand() {
        return "GJDPT_lt";
    }
}
