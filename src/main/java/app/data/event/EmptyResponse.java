package app.data.event;

import app.model2.BaseBean;

/**
 * A result with no fields, so there is nothing to read from it.
 */
public class EmptyResponse extends BaseBean {

	public EmptyResponse() {
		// intentionally left blank
	}

}
