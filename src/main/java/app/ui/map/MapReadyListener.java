package app.ui.map;

import j.c.a.c.l.b;

/**
 * Type of moveCamera's completion listener. It declares no members of its own.
 */
public interface MapReadyListener extends b.a {
}
