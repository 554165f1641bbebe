package app.ui.map;

import j.c.a.c.l.e;

/**
 * Holds the delegate as passed; nothing here checks it for null.
 */
public class MapDelegateHolder {

    public e delegate;

    public MapDelegateHolder(e delegate) {
        this.delegate = delegate;
    }
}
