/*
 * Registers a login together with a push token. It reads back a status, a message and a play code.
 */
package app.net.request;

import app.model2.BaseBean;
import app.util.ParamReader;
import pl.fenlalia.gjd.communication.frames.response.RegisterWithPlayResponse;

public class RegisterPlayRequest extends Request2 {

	public String login;
	public String pushToken;

	public RegisterPlayRequest(String login, String pushToken) {
		this.login = login;
		this.pushToken = pushToken;
	}

	@Override
	public String getCommand() {
		return "GJD_r3";
	}

	@Override
	public String toMessage() {
		// The second and third slots are always sent as 0 and null, between the login and the push
		// token.
		return buildMessage(login, 0, null, pushToken);
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		RegisterWithPlayResponse result = new RegisterWithPlayResponse();
		// The status is mapped from its integer code. The message and play code follow in that
		// order.
		result.status = RegisterWithPlayResponse.PlayRegistrationStatus.getByCode(reader.nextInteger());
		result.message = reader.nextString();
		result.playCode = reader.nextString();
		return result;
	}
}
