/*
 * Carries a single long record id as a BaseBean result.
 */
package app.data.event;

import app.model2.BaseBean;

public class IdResponse extends BaseBean {

	public long recordId;

	public IdResponse(long id) {
		recordId = id;
	}
}
