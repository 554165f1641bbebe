/*
 * Public fields with no constructor, so callers fill them directly; strings start null and flags
 * start false.
 */
package app.data.event;

import app.model2.BaseBean;

public class SettingsResponse extends BaseBean {

	public boolean success;
	public int code;
	public String name;
	public String description;
	public boolean hidden;
	public String setupInfo;
	public String address;
	public String phone;

}
