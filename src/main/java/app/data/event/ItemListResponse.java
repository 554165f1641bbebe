/*
 * Wraps a list of LocationPoint items as a BaseBean and keeps the given list reference.
 */
package app.data.event;

import app.model.LocationPoint;
import app.model2.BaseBean;

import java.util.List;

public class ItemListResponse extends BaseBean {

	public List<LocationPoint> items;

	public ItemListResponse(List<LocationPoint> list) {
		items = list;
	}

}
