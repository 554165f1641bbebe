/*
 * Holds a label, a count and a Long timestamp as a BaseBean; the boxed timestamp can be null.
 */
package app.data.event;

import app.model2.BaseBean;

public class ValueResponse extends BaseBean {

	public String label;
	public int count;
	public Long timestamp;

}
