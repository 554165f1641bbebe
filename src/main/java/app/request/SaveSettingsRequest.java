/*
 * Saves seven on/off settings. The booleans given to the constructor are sent as message arguments
 * in constructor order: GPS, SMS, call, alarm, notification, tracking, Wi-Fi. The reply content is
 * ignored and EmptyBean.EMPTY is returned, and a saving-data dialog message resource is supplied.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class SaveSettingsRequest extends Request2 {

    public boolean enableGps;
    public boolean enableSms;
    public boolean enableCall;
    public boolean enableAlarm;
    public boolean enableNotification;
    public boolean enableTracking;
    public boolean enableWifi;

    public SaveSettingsRequest(boolean enableGps, boolean enableSms, boolean enableCall, boolean enableAlarm, boolean enableNotification, boolean enableTracking, boolean enableWifi)
    {
        this.enableGps = enableGps;
        this.enableSms = enableSms;
        this.enableCall = enableCall;
        this.enableAlarm = enableAlarm;
        this.enableNotification = enableNotification;
        this.enableTracking = enableTracking;
        this.enableWifi = enableWifi;
    }

    @Override
    public String toMessage() {
        // The argument order here is the wire order, so reordering the fields or parameters
        // changes what the server receives.
        return buildMessage(enableGps, enableSms, enableCall, enableAlarm, enableNotification, enableTracking, enableWifi);
    }

    @Override
    public BaseBean parseResponse(ParamReader param) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_sns";
    }

    @Override
    public int getDialogMessageRes()
    {
        return R.string.dialog_connectingWithServer_savingData;
    }
}
