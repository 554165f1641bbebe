package app.ui.map;

import j.c.a.c.l.b;

/**
 * Adds no methods; it gives b.d_2 a name in this package.
 */
public interface CircleLongClickListener extends b.d_2 {
}
