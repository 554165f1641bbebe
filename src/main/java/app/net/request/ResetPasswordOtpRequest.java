/*
 * Sends a phone number, a device id and a one-time code as three escaped text fields under
 * GJD_rpotp, and returns the shared empty bean whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;

public class ResetPasswordOtpRequest extends Request2 {
    public ResetPasswordOtpRequest(String phoneNumber, String deviceId, String otpCode) {
        this.phoneNumber = phoneNumber;
        this.deviceId = deviceId;
        this.otpCode = otpCode;
    }

    public String phoneNumber;
    public String deviceId;
    public String otpCode;

    @Override
    public String toMessage() {
        // A null value becomes an empty field, so the frame always has three fields after the
        // command.
        return buildMessage(phoneNumber, deviceId, otpCode);
    }

    @Override
    public BaseBean parseResponse(ParamReader reader) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJD_rpotp";
    }
}
