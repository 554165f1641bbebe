/*
 * Sends a request carrying one tracker id and ignores the reply, returning EmptyBean.EMPTY.
 */
package app.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.net.request.Request2;
import app.util.ParamReader;

public class TrackerPositionRequest extends Request2 {

	public long trackerId;

	public TrackerPositionRequest(long trackerId) {
		this.trackerId = trackerId;
	}

	@Override
	public String toMessage() {
		// The raw id is stored, and its absolute value is taken only here when the message is
		// built.
		return buildMessage(Math.abs(trackerId));
	}

	@Override
	public BaseBean parseResponse(ParamReader input) {
		return EmptyBean.EMPTY;
	}

	@Override
	public String getCommand() {
		return "GJDPT_rpm";
	}

}
