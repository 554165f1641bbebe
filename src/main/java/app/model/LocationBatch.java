/*
 * Wraps a list of LocationPoint objects, holding the given list itself.
 */
package app.model;

import java.util.List;

public class LocationBatch {
	public List<LocationPoint> items;

	public LocationBatch(List<LocationPoint> items) {
		this.items = items;
	}
}
