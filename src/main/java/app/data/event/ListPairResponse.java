/*
 * Holds two lists of NotificationPerson, one named removed and one named added; both start null.
 */
package app.data.event;

import app.model.NotificationPerson;
import app.model2.BaseBean;

import java.util.List;

public class ListPairResponse extends BaseBean {

	public List<NotificationPerson> removed;
	public List<NotificationPerson> added;

}
