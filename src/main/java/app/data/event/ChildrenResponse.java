/*
 * Wraps a list of Child beans as a BaseBean and keeps the given list without copying it.
 */
package app.data.event;

import app.model2.BaseBean;

import java.util.List;

import pl.fenlalia.gjd.beans.Child;

public class ChildrenResponse extends BaseBean {
    public List<Child> children;

    public ChildrenResponse(List<Child> children) {
        this.children = children;
    }
}
