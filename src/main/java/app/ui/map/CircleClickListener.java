package app.ui.map;

import j.c.a.c.l.b;

/**
 * Adds no methods; it gives b.c a name in this package.
 */
public interface CircleClickListener extends b.c {
}
