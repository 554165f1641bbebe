/*
 * Stateless marker selection listener whose callback ignores the marker. Its single shared
 * INSTANCE is used where selection should do nothing.
 */
package app.map.marker;

import app.maps.model.MarkerWrapper;
import app.ui.map.MarkerSelectionListener;

/**
 * Event listener that does nothing.
 */
public final class NoOpAction implements MarkerSelectionListener {

	public static final NoOpAction INSTANCE = new NoOpAction();

	private NoOpAction() {
	}

	@Override
	public final void onMarkerSelected( final MarkerWrapper marker ) {
	}

}
