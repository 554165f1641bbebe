/*
 * Public fields for an enabled flag, a name, a value and an integer type.
 */
package app.data.event;

import app.model2.BaseBean;

public class StatusResponse extends BaseBean {

	public boolean enabled;
	public String name;
	public String value;
	public int type;

}
