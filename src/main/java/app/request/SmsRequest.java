/*
 * Sends a text to a tracker and reads back three counters into a CounterResponse. The id goes out
 * exactly as stored, with no Math.abs.
 */
package app.request;

import app.data.event.CounterResponse;
import app.model2.BaseBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class SmsRequest extends Request2 {

	public long trackerId;
	public String text;

	public SmsRequest(long id, String text) {
		this.trackerId = id;
		this.text = text;
	}

	@Override
	public String toMessage() {
		return buildMessage(trackerId, text);
	}

	@Override
	public BaseBean parseResponse(ParamReader input) {
		// The three integers must be read in this order, total, then active, then pending, to
		// match the reply layout.
		CounterResponse response = new CounterResponse();
		response.total = input.nextInteger();
		response.active = input.nextInteger();
		response.pending = input.nextInteger();
		return response;
	}

	@Override
	public String getCommand() {
		return "GJD_sm";
	}

}
