/*
 * Checks registration form data with the server. It sends a fixed service type code, the SIM
 * serial, phone, ICCID, nickname and referrer. It then reads a status, a message, an optional SIM
 * type, a saved flag and a play code. Some reply tokens are read only to move past them.
 */
package app.net.request;

import app.model2.BaseBean;
import app.util.ParamReader;
import pl.fenlalia.androidutils.enums.LoconServiceType;
import pl.fenlalia.gjd.communication.frames.response.RegistrationFormValidationResponse;

public class RegistrationValidationRequest extends Request2 {

	/**
	 * Starts as null and the constructor never sets it, so this slot is empty unless a caller
	 * assigns the field.
	 */
	public String simSerial = null;
	public String phone;
	public String iccid;
	public String nickname;
	public String referrer;

	public RegistrationValidationRequest(String countryCode, String phone, String iccid, String nickname, String referrer) {
		this.phone = phone;
		this.iccid = iccid;
		this.nickname = nickname;
		this.referrer = referrer;
	}

	@Override
	public String getCommand() {
		return "GJD_vr";
	}

	@Override
	public String toMessage() {
		return buildMessage(LoconServiceType.ZWD.getCode(), simSerial, phone, iccid, nickname, referrer);
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		RegistrationFormValidationResponse result = new RegistrationFormValidationResponse();
		result.status = RegistrationFormValidationResponse.RegistrationFormValidationStatus.getByCode(reader.nextInteger());
		result.message = reader.nextString();

		Integer simType = reader.nextInteger();
		// A null integer means no SIM type was sent, and simType keeps its default.
		if (simType != null) {
			result.simType = RegistrationFormValidationResponse.SimType.getByValue(simType);
		}

		// These three flags are read and dropped so the next read lands on simTypeSaved.
		reader.nextBoolean().booleanValue();
		reader.nextBoolean().booleanValue();
		reader.nextBoolean().booleanValue();
		result.simTypeSaved = reader.nextBoolean();
		result.playCode = reader.nextString();
		// The two last tokens are read to finish the reply.
		reader.nextToken();
		reader.nextToken();
		return result;
	}
}
