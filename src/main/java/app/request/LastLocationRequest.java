/*
 * Asks for the last location under one id, reads a fixed sequence of values into a LocationRequest
 * and formats the reported time as text. The id is made non-negative once in the constructor, so
 * toMessage sends it as stored.
 */
package app.request;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.LocationSource;
import pl.fenlalia.gjd_zwd.R;

public class LastLocationRequest extends Request2 {

    public long id;

    public LastLocationRequest(long id) {
        this.id = Math.abs(id);
    }

    @Override
    public String toMessage() {
        return buildMessage(id);
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        LocationRequest r = new LocationRequest();

        // The request number is stored negated, so 7 in the reply becomes -7.
        r.requestNumber = tokens.nextInteger() * -1;
        r.status = LocationRequestStatusEnum.getByCode(tokens.nextInteger());
        r.provider = tokens.nextString();
        r.phone = tokens.nextString();
        r.latitude = tokens.nextDouble();
        r.longitude = tokens.nextDouble();
        r.addressLine = tokens.nextString();
        r.dateMillis = tokens.nextLong();
        r.accuracy = tokens.nextInteger();

        // One value between accuracy and source is discarded so the following reads stay aligned.
        tokens.skip();
        r.source = LocationSource.getByCode(tokens.nextInteger());
        r.updatedAt = tokens.nextLong();

        // The pattern yields year-month-day hour:minute in the device's default time zone; with no
        // timestamp the text is empty.
        r.dateText = r.dateMillis != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(r.dateMillis) : "";

        return r;
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_localizing;
    }

    @Override
    public String getCommand() {
        return "GJDPT_l";
    }
}
