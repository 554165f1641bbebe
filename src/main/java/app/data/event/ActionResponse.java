/*
 * Wraps a list of WorkSchedule entries as a BaseBean.
 */
package app.data.event;

import app.model.WorkSchedule;
import app.model2.BaseBean;

import java.util.ArrayList;

import pl.fenlalia.gjd.enums.CrudActionType;

public class ActionResponse extends BaseBean {

	public ArrayList<WorkSchedule> entries;

	/**
	 * Leaves entries null, and neither argument is kept.
	 */
	public ActionResponse(CrudActionType type, long recordId) {

	}

	public ActionResponse(CrudActionType type, long recordId, ArrayList<WorkSchedule> schedules) {
		entries = schedules;
	}
}
