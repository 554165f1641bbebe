/*
 * Fetches a tracker's location history between two times, sending the id made non-negative and
 * then the time range. getCommand and parseResponse both branch on whether the tracker is a
 * GpsTracker. GPS replies hold nine-field points, and other replies hold wider records with
 * skipped fields between the values. Points are collected in arrival order, and the list is
 * reversed before it is wrapped in an ItemListResponse.
 */
package app.request;

import java.util.Collections;
import java.util.LinkedList;

import app.data.event.ItemListResponse;
import app.model.LocationPoint;
import app.model.TrackableObject;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.AlertType;
import pl.fenlalia.gjd.enums.LocationSource;

public class TrackerHistoryRequest extends Request2 {
    public TrackableObject tracker;
    public long fromTime;
    public long toTime;

    public TrackerHistoryRequest(TrackableObject tracker, long fromTime, long toTime)
    {
        this.tracker = tracker;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(Math.abs(tracker.getId()), fromTime, toTime);
    }

    @Override
    public String getCommand()
    {
        if(tracker instanceof GpsTracker)
        {
            return "GJDPT_the";
        }
        return "GJDVIP_th";
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        LinkedList<LocationPoint> result = new LinkedList<LocationPoint>();
        if(tracker instanceof GpsTracker)
        {
            int count = param.nextInteger();
            for(int i = 0; i < count; i++)
            {
                LocationPoint history = new LocationPoint();
                history.latitude = param.nextDouble();
                history.longitude = param.nextDouble();
                history.description = param.nextString();
                history.timestamp = param.nextLong();
                history.alertTimestamp = param.nextLong();
                history.source = LocationSource.getByCode(param.nextInteger());
                history.accuracy = param.nextInteger();
                history.alertLimit = param.nextInteger();
                // The GPS branch decodes the alert code with false as the second argument, while
                // the other branch passes true.
                history.alertType = AlertType.getByCode(param.nextInteger(), false);

                result.add(history);
            }
        }
        else
        {
            int count = param.nextInteger();
            for(int i = 0; i < count; i++)
            {
                LocationPoint history = new LocationPoint();
                // Each non-GPS record spans 21 fields: nine values and twelve skipped fields. The
                // skips must match this count, or every later record shifts.
                param.skip();
                history.latitude = param.nextDouble();
                history.longitude = param.nextDouble();
                param.skip();
                history.description = param.nextString();
                param.skip();
                history.timestamp = param.nextLong();
                history.alertTimestamp = param.nextLong();
                param.skip();
                history.source = LocationSource.getByCode(param.nextInteger());
                param.skip();
                history.accuracy = param.nextInteger();
                history.alertLimit = param.nextInteger();
                history.alertType = AlertType.getByCode(param.nextInteger(), true);

                // Seven trailing fields per record are discarded to reach the next record.
                param.skip();
                param.skip();
                param.skip();
                param.skip();
                param.skip();
                param.skip();
                param.skip();
                result.add(history);
            }
        }
        // Reversing flips the reply order, so points received as A, B, C are listed as C, B, A.
        Collections.reverse(result);
        return new ItemListResponse(result);
    }
}
