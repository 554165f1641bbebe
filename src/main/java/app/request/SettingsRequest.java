/*
 * Reads notification settings with an argument-free message. The reply is seven booleans read in a
 * fixed order into a SettingsResponse: email, SMS, places, localization failed, tips, removed from
 * hand, low battery.
 */
package app.request;

import app.core.main.api.rest.json.response.SettingsResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class SettingsRequest extends Request2 {
    @Override
    public String toMessage() {
        return buildMessage();
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        SettingsResponse result = new SettingsResponse();
        result.enableEmail = param.nextBoolean();
        result.enableSms = param.nextBoolean();
        result.enablePlaces = param.nextBoolean();
        result.enableLocalizationFailed = param.nextBoolean();
        result.enableTips = param.nextBoolean();
        result.enableRemovedFromHand = param.nextBoolean();
        result.enableLowBattery = param.nextBoolean();
        return result;
    }

    @Override
    public String getCommand() {
        return "GJD_gns";
    }
}
