/*
 * Result of the tracker access list request: the parsed ReminderSettings records, kept in the
 * order they were read.
 */
package app.data.event;

import app.model.ReminderSettings;
import app.model2.BaseBean;

import java.util.List;

public class AccessListResponse extends BaseBean {

    public List<ReminderSettings> accesses;

    public AccessListResponse(List<ReminderSettings> accesses) {
        this.accesses = accesses;
    }

}
