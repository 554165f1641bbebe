/*
 * Fetches the statuses of several location requests for one request key. It reads a count, hands
 * each record to RequestStatusRequest.parseStatus so that both classes share one record layout,
 * and wraps the list in a WrappedListResponse.
 */
package app.request;

import java.util.ArrayList;

import app.data.event.WrappedListResponse;
import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.net.request.Request2;
import app.util.ParamReader;

public class RequestStatusListRequest extends Request2 {
    public String requestKey;
    public RequestStatusListRequest(String requestKey)
    {
        this.requestKey = requestKey;
    }

    @Override
    public String toMessage()
    {
        return buildMessage(requestKey);
    }

    @Override
    public BaseBean parseResponse(ParamReader param)
    {
        int s = param.nextInteger();
        ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>(s);
        for(int i = 0; i < s; i++)
        {
            // parseStatus advances the shared reader by exactly ten fields, which keeps the next
            // iteration aligned on its record.
            LocationRequest request = RequestStatusRequest.parseStatus(param);
            requests.add(request);
        }
        return new WrappedListResponse(requests);
    }

    @Override
    public String getCommand()
    {
        return "GJDW_p";
    }
}
