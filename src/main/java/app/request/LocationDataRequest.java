/*
 * Sends one id and fills a LocationRequest from a reply addressed by fixed positions rather than
 * read in sequence. It sets status, contact fields, coordinates, address, time, accuracy and
 * expiry.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd.enums.LocationServicesAccess;
import pl.fenlalia.gjd_zwd.R;

public class LocationDataRequest extends Request2 {

    public long id;

    public LocationDataRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        // The id is sent with its sign kept.
        return buildMessage(id);
    }

    @Override
    public BaseBean parseResponse(ParamReader data) {
        LocationRequest r = new LocationRequest();

        // values 0, 1, 17, 18 and 20 are read but not stored
        data.getIntegerAt(0);
        data.getIntegerAt(1);
        // Each getXAt call indexes the reply directly, so the order of these lines does not
        // matter, but every index must match the reply's layout.
        r.status = LocationRequestStatusEnum.getByCode(data.getIntegerAt(2));
        r.provider = data.getStringAt(3);
        r.phone = data.getStringAt(4);
        r.email = data.getStringAt(5);
        r.description = data.getStringAt(6);
        r.note = data.getStringAt(7);
        r.latitude = data.getDoubleAt(8);
        r.longitude = data.getDoubleAt(9);
        r.address = data.getStringAt(10);
        r.addressLine = data.getStringAt(11);
        r.dateText = data.getStringAt(12);
        // A missing time at position 13 becomes -1 rather than null; position 14 is not read.
        Long val = data.getLongAt(13);
        r.dateMillis = val != null ? val : -1L;
        r.accuracy = data.getIntegerAt(15);
        r.expiresAt = data.getLongAt(16);
        LocationServicesAccess.getByCode(data.getIntegerAt(17));
        data.getIntegerAt(18);
        data.tokens[21].equals("1");
        return r;
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.dialog_connectingWithServer_localizing;
    }

    @Override
    public String getCommand() {
        return "GJD_l2";
    }
}
