/*
 * Asks for one tracker's TimeRange records and returns them in a PlacesResponse. The reply is a
 * record count followed by fixed five-value records, read strictly in sequence from the
 * ParamReader. The id is stored as its absolute value.
 */
package app.request;

import app.data.event.PlacesResponse;
import app.model.TimeRange;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

import java.util.ArrayList;

public class TrackerPlacesRequest extends Request2 {

    public long trackerId;

    public TrackerPlacesRequest(long trackerId) {
        // Stored as its absolute value, so an id of -3 is sent as 3.
        this.trackerId = Math.abs(trackerId);
    }

    @Override
    public String toMessage() {
        return buildMessage(trackerId);
    }

    @Override
    public BaseBean parseResponse(ParamReader input) {
        // Each record takes five values: start time, end time, a label token, created time,
        // updated time. A count of 3 therefore reads 1 + 15 values, and a count of 0 gives an
        // empty list.
        int count = input.nextInteger();
        ArrayList<TimeRange> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            TimeRange timeRange = new TimeRange();
            timeRange.startTime = input.nextLong();
            timeRange.endTime = input.nextLong();
            timeRange.label = input.nextToken();
            timeRange.createdAt = input.nextLong();
            timeRange.updatedAt = input.nextLong();
            result.add(timeRange);
        }
        return new PlacesResponse(result);
    }

    @Override
    public String getCommand() {
        return "GJDPT_spl";
    }
}
