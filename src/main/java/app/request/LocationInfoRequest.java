/*
 * Sends one non-negative id and reads a count, a title and a description from the reply into a
 * RecordDetails.
 */
package app.request;

import app.model.RecordDetails;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class LocationInfoRequest extends Request2 {

    public long id;

    public LocationInfoRequest(long id) {
        this.id = id;
    }

    @Override
    public String toMessage() {
        return buildMessage(Math.abs(id));
    }

    @Override
    public BaseBean parseResponse(ParamReader tokens) {
        RecordDetails details = new RecordDetails();

        // Values are consumed in sequence, so the count must come first in the reply.
        details.count = tokens.nextInteger();
        details.title = tokens.nextString();
        details.description = tokens.nextString();

        return details;
    }

    @Override
    public String getCommand() {
        return "GJDPT_gli";
    }
}
