/*
 * Wraps a single LocationRequest payload as a BaseBean result.
 */
package app.data.event;

import app.model2.BaseBean;
import app.model2.LocationRequest;

public class WrappedResponse extends BaseBean {

	public LocationRequest payload;

	public WrappedResponse(LocationRequest payload) {
		this.payload = payload;
	}

}
