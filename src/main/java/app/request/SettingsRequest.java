package app.request;

import app.data.event.SettingsResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class SettingsRequest extends Request2 {
    @Override
    public String toMessage() {
        // No parameters are sent.
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        SettingsResponse result = new SettingsResponse();
        // The seven flags are read in the same order SaveSettingsRequest sends them. Reordering
        // either side breaks the round trip.
        result.enableGps = param.nextBoolean();
        result.enableSms = param.nextBoolean();
        result.enableCall = param.nextBoolean();
        result.enableAlarm = param.nextBoolean();
        result.enableNotification = param.nextBoolean();
        result.enableTracking = param.nextBoolean();
        result.enableWifi = param.nextBoolean();
        return result;
    }

    @Override
    public String getCommand() {
        return "GJD_gns";
    }
}
