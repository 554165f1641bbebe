/*
 * Sends one key string and returns the server's single string reply wrapped in a NameHolder.
 */
package app.net.request;

import app.model2.BaseBean;
import app.model2.NameHolder;
import app.util.ParamReader;

public class KeySetRequest extends Request2 {

	public String key;

	public KeySetRequest(String key) {
		this.key = key;
	}

	@Override
	public String getCommand() {
		return "GJD_wks";
	}

	@Override
	public String toMessage() {
		return buildMessage(key);
	}

	@Override
	public BaseBean parseResponse(ParamReader reader) {
		return new NameHolder(reader.nextString());
	}
}
