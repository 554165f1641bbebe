/*
 * Queries the status of one location request without login, sending the installation id, the
 * request id and the text in that order. parseStatus decodes a ten-field status record into a
 * LocationRequest. It is static so that RequestStatusListRequest can reuse it for list replies.
 */
package app.request;

import app.analytics.InstallationId;
import app.data.event.WrappedResponse;
import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;

public class RequestStatusRequest extends Request2 {
    public String text;
    public long requestId;

    public RequestStatusRequest(String text, long requestId)
    {
        this.text = text;
        this.requestId = requestId;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(InstallationId.getInstallationId(), requestId, text);
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        LocationRequest result = parseStatus(param);
        return new WrappedResponse(result);
    }

    /**
     * Fields are consumed strictly in this order: request number, status code, provider, phone,
     * latitude, longitude, address, date text, accuracy, token. Changing the order changes both
     * single and list parsing.
     */
    public static LocationRequest parseStatus(ParamReader param)
    {
        LocationRequest d = new LocationRequest();
        d.requestNumber = param.nextInteger();
        d.status = LocationRequestStatusEnum.getByCode(param.nextInteger());
        d.provider = param.nextString();
        d.phone = param.nextString();
        d.latitude = param.nextDouble();
        d.longitude = param.nextDouble();
        d.addressLine = param.nextString();
        d.dateText = param.nextString();
        d.accuracy = param.nextInteger();
        d.token = param.nextString();
        return d;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public String getCommand() {
        return "GJDW_l";
    }
}
