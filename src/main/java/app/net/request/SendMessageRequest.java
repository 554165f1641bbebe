/*
 * Sends a text message to the server, with or without a subject, and returns EmptyBean.EMPTY
 * whatever the reply holds.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.EmptyBean;
import app.util.ParamReader;
import pl.fenlalia.gjd_zwd.R;

public class SendMessageRequest extends Request2 {

	/**
	 * Only the two-argument constructor sets this to true. With the one-argument form it stays
	 * false and subject stays null.
	 */
	public boolean withSubject = false;
	public String message;
	public String subject;

	public SendMessageRequest(String message) {
		this.message = message;
	}

	public SendMessageRequest(String subject, String message) {
		withSubject = true;
		this.subject = subject;
		this.message = message;
	}

	@Override
	public String toMessage() {
		// The message always goes first, then the flag, then the subject, so each slot keeps its
		// place even without a subject.
		return buildMessage(message, withSubject, subject);
	}

	@Override
	public String getCommand() {
		return "GJD_sf";
	}

	@Override
	public int getDialogMessageRes() {
		return R.string.dialog_connectingWithServer_sending;
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		return EmptyBean.EMPTY;
	}
}
