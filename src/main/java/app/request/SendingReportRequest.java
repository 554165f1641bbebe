/*
 * Builds a report request for one trackable object over a span from dateFrom to dateTo. The reply
 * is discarded. toMessage encodes the name, the description, the object's id as a positive number,
 * both bounds, and a LocalizableType chosen from the object's class. parseResponse returns the
 * shared EmptyBean.EMPTY whatever arrives.
 */
package app.request;

import app.model.TrackableObject;
import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocalizableType;
import pl.fenlalia.gjd_zwd.R;

public class SendingReportRequest extends Request2 {

    public TrackableObject station;
    public String name;
    public String description;
    public long dateFrom;
    public long dateTo;

    public SendingReportRequest(TrackableObject trackableObject, String name, String description, long from, long to) {
        station = trackableObject;
        this.name = name;
        this.description = description;
        this.dateFrom = from;
        this.dateTo = to;
    }

    @Override
    public String toMessage() {
        // A GpsTracker is sent as PERSONAL_TRACKER and any other TrackableObject as
        // MOBILE_STATION. The id is sent as its absolute value, so -42 goes out as 42. station
        // must be non-null here.
        return buildMessage(name, description, Math.abs(station.getId()), dateFrom, dateTo, (station instanceof GpsTracker) ? LocalizableType.PERSONAL_TRACKER : LocalizableType.MOBILE_STATION);
    }

    @Override
    public BaseBean parseResponse(ParamReader input) {
        return EmptyBean.EMPTY;
    }

    @Override
    public String getCommand() {
        return "GJDVIP_sr";
    }

    @Override
    public int getDialogMessageRes() {
        // Resource id of the dialog message tied to this request.
        return R.string.activity_history_sendingReport_message;
    }
}
