/*
 * Wraps one NotificationRegistryItemDetails. HistoryDetailsCallback puts its detail field into a
 * broadcast extra.
 */
package app.data.event;

import app.model.NotificationRegistryItemDetails;
import app.model2.BaseBean;

public class DetailResponse extends BaseBean {

	public NotificationRegistryItemDetails detail;

	public DetailResponse(NotificationRegistryItemDetails item) {
		this.detail = item;
	}
}
