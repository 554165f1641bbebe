/*
 * Holds one text string as a BaseBean; the string starts null.
 */
package app.data.event;

import app.model2.BaseBean;

public class TextResponse extends BaseBean {

	public String text;

}
