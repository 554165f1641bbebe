/*
 * Callback contract for schedule items: selection, a CRUD action flagged as child-item or not, and
 * refresh.
 */
package app.listener;

import app.model.WorkSchedule;

import pl.fenlalia.gjd.enums.CrudActionType;

/**
 * Callback called on schedule item actions.
 */
public interface ActionListener {

    void onItemSelected(WorkSchedule item);

    void onItemAction(WorkSchedule item, CrudActionType action, boolean childItem);

    void onRefresh();
}
