/*
 * Pairs an optional marker wrapper (dataSource may be null) with a circle wrapper, in two public
 * mutable fields.
 */
package app.analytics;

import androidx.annotation.Nullable;

import app.maps.model.MarkerWrapper;
import app.ui.map.CircleWrapper;

public class DataPair {
	public MarkerWrapper dataSource;
	public CircleWrapper request;

	public DataPair(@Nullable MarkerWrapper dataSource, CircleWrapper request) {
		this.dataSource = dataSource;
		this.request = request;
	}
}
