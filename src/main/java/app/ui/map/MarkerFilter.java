/*
 * Predicate over MarkerWrapper objects; accept returns true when a marker passes.
 */
package app.ui.map;

import app.maps.model.MarkerWrapper;

public interface MarkerFilter {

    boolean accept(MarkerWrapper marker);
}
