/*
 * Wraps a list of SavedContact records as a BaseBean and keeps the list reference as given.
 */
package app.data.event;

import app.model.SavedContact;
import app.model2.BaseBean;

import java.util.List;

public class RecordListResponse extends BaseBean {
	public List<SavedContact> records;

	public RecordListResponse(List<SavedContact> list) {
        records = list;
	}
}
