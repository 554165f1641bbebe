/*
 * Wraps a list of LocationRequest payloads as a BaseBean and keeps the given list reference.
 */
package app.data.event;

import app.model2.BaseBean;
import app.model2.LocationRequest;

import java.util.List;

public class WrappedListResponse extends BaseBean {

	public List<LocationRequest> payloads;

	public WrappedListResponse(List<LocationRequest> payloads) {
		this.payloads = payloads;
	}

}
