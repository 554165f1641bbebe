/*
 * BaseBean carrying a count, a title and a description.
 */
package app.model;

import app.model2.BaseBean;

public class RecordDetails extends BaseBean {
	
	public int count;
	
	public String title;
	
	public String description;
	
	

}
