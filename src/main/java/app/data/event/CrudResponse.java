/*
 * Carries one CrudActionType value as a BaseBean result.
 */
package app.data.event;

import app.model2.BaseBean;

import pl.fenlalia.gjd.enums.CrudActionType;

public class CrudResponse extends BaseBean {

    public CrudActionType action;

    public CrudResponse(CrudActionType action) {
        this.action = action;
    }
}
