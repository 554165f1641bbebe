/*
 * Sends a PIN, a session token and the app's package name, then reads the whole reply as one JSON
 * document.
 */
package app.net.request;

import app.model2.BaseBean;
import app.util.ParamReader;

import com.google.gson.GsonBuilder;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.communication.frames.response.PinVerificationWithSubscriptionDataResponse;

public class PinVerifyRequest extends Request2 {

	public String pin;
	public String sessionToken;

	public PinVerifyRequest(String pin, String sessionToken) {
		this.pin = pin;
		this.sessionToken = sessionToken;
	}

	@Override
	public String toMessage() {
		return buildMessage(pin, sessionToken, GJDApplication.instance2.getPackageName());
	}

	@Override
	public String getCommand() {
		return "GJD_vp2";
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		// The single token is unescaped first. Gson, built with HTML escaping turned off, then
		// maps it onto a PinVerificationWithSubscriptionDataResponse.
		return new GsonBuilder().disableHtmlEscaping().create().fromJson(unescape(reader.nextToken()), PinVerificationWithSubscriptionDataResponse.class);
	}
}
