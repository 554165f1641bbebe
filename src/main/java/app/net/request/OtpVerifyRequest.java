/*
 * Sends a phone number and its one-time code, in that order. The server's reply is read as one
 * integer and wrapped in an IntValue.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.IntValue;
import app.util.ParamReader;

public class OtpVerifyRequest extends Request2 {

	public String phone;
	public String code;

	public OtpVerifyRequest(String phone, String code) {
		this.phone = phone;
		this.code = code;
	}

	@Override
	public String toMessage() {
		return buildMessage(phone, code);
	}

	@Override
	public String getCommand() {
		return "GJD_vrfotp";
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		return new IntValue(reader.nextInteger());
	}
}
