/*
 * Sends five registration fields in a fixed order: first name, last name, email, password and
 * referral code. The reply is read as a number followed by a message and returned in a
 * CodeMessage.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.CodeMessage;
import app.util.ParamReader;

public class RegisterRequest extends Request2 {

	public String firstName;
	public String lastName;
	public String email;
	public String password;
	public String referralCode;

	public RegisterRequest(String firstName, String lastName, String email, String password,
	                       String referralCode) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.referralCode = referralCode;
	}

	@Override
	public String getCommand() {
		return "GJD_r4";
	}

	@Override
	public String toMessage() {
		return buildMessage(firstName, lastName, email, password, referralCode);
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		CodeMessage result = new CodeMessage();
		// The reader is positional, so the code must be read before the message.
		result.code = reader.nextInteger();
		result.message = reader.nextString();
		return result;
	}
}
