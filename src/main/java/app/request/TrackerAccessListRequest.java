/*
 * Asks for one tracker's access list and parses the reply into ReminderSettings records wrapped in
 * an AccessListResponse. The reply is a record count followed by that many fixed-layout records.
 * Every value is read strictly in sequence from the ParamReader, so field order here must match
 * the wire order exactly.
 */
package app.request;

import app.data.event.AccessListResponse;
import app.model.ReminderSettings;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

import java.util.ArrayList;

public class TrackerAccessListRequest extends Request2 {

    public long trackerId;

    public TrackerAccessListRequest(long trackerId) {
        // Stored as its absolute value, so an id of -7 is sent as 7.
        this.trackerId = Math.abs(trackerId);
    }

    @Override
    public String toMessage() {
        return buildMessage(trackerId);
    }

    @Override
    public BaseBean parseResponse(ParamReader input) {
        // Each record takes twelve values: three longs, a label token, one more long, then seven
        // booleans. A count of 2 therefore reads 1 + 24 values. A count of 0 gives an empty list;
        // a negative count makes the ArrayList constructor throw.
        int count = input.nextInteger();
        ArrayList<ReminderSettings> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ReminderSettings accessRange = new ReminderSettings();
            accessRange.enabledFlags = input.nextLong();
            accessRange.startId = input.nextLong();
            accessRange.endId = input.nextLong();
            accessRange.label = input.nextToken();
            accessRange.interval = input.nextLong();
            // Seven booleans, read in order into indexes 0 to 6 of dayFlags.
            accessRange.dayFlags = new boolean[]{
                    input.nextBoolean(), input.nextBoolean(), input.nextBoolean(), input.nextBoolean(),
                    input.nextBoolean(), input.nextBoolean(), input.nextBoolean()
            };
            result.add(accessRange);
        }
        return new AccessListResponse(result);
    }

    @Override
    public String getCommand() {
        return "GJDPT_acl";
    }
}
