/*
 * Marker selection listener that starts the stored intent from the stored context each time a
 * marker is selected, whichever marker it is.
 */
package app.map.marker;

import android.content.Context;
import android.content.Intent;

import app.maps.model.MarkerWrapper;
import app.ui.map.MarkerSelectionListener;

/**
 * Event listener that starts an activity.
 */
public final class StartActivityAction implements MarkerSelectionListener {

	public final Context context;

	public final Intent intent;

	public StartActivityAction( final Context context, final Intent intent ) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void onMarkerSelected( final MarkerWrapper marker ) {
		context.startActivity( intent );
	}

}
