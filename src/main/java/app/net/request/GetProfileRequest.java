/*
 * Sends this object as JSON under GJD_mp and maps the unescaped JSON string of the reply onto
 * DeviceSubscriptions.
 */
package app.net.request;

import com.google.gson.Gson;

import app.model2.BaseBean;
import app.model2.DeviceSubscriptions;
import app.util.ParamReader;

public class GetProfileRequest extends Request2 {

    @Override
    public String toMessage() {
        // The object has no instance fields, so Gson writes an empty JSON object "{}".
        return buildMessage(new JsonValue(new Gson().toJson(this)));
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return new Gson().fromJson(unescape(reader.nextString()), DeviceSubscriptions.class);
    }

    @Override
    public String getCommand() {
        return "GJD_mp";
    }

}
