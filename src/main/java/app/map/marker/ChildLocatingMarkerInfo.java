/*
 * Builds the info window content for a child being located: the child's name and, when given, a
 * time text. The layout is inflated once and cached in the view field. Every getView call passes
 * the view to the callback, including calls that return the cached view.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listener.ViewProvider.ViewListener;
import app.model.MapItem;
import app.model.TrackableObject;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

/**
 * Simpler info window content shown while a child is being located.
 */
public class ChildLocatingMarkerInfo extends MapItem {

	// this view will be shown as a marker info content
	public View view;

	public TrackableObject target;
	public String timeText;

	// notified with the view each time it is provided
	public ViewListener callback;

	public ChildLocatingMarkerInfo( final TrackableObject target, final String timeText, final ViewListener callback ) {
		this.target = target;
		this.timeText = timeText;
		this.callback = callback;
	}

	@Override
	public View getView() {
		if ( view == null ) {
			final LayoutInflater inflater = (LayoutInflater) GJDApplication.instance.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// Inflated without a parent. The name and time text are bound only here, so later
			// changes to timeText or target do not show in the cached view.
			view = inflater.inflate( R.layout.activity_main_map_child_locating_marker_info, null );

			final TextView timeTextView = view.findViewById( R.id.child_locating_marker_info_time_text_view );

			final TextView nameTextView = view.findViewById( R.id.child_locating_marker_info_title_text_view );
			nameTextView.setText( target.getName() );

			if ( timeText != null && !timeText.isEmpty() ) {
				timeTextView.setText( timeText );
				timeTextView.setTextColor( view.getContext().getResources().getColor( android.R.color.tertiary_text_light ) );
				// Index 0 of the compound drawables is the left one. The layout must set it, since
				// it is tinted grey without a null check.
				final Drawable drawable = timeTextView.getCompoundDrawables()[ 0 ];
				drawable.setColorFilter( new PorterDuffColorFilter( ContextCompat.getColor( timeTextView.getContext(), R.color.grey ), PorterDuff.Mode.MULTIPLY ) );
			} else {
				timeTextView.setVisibility( View.GONE );
			}
		}

		if ( callback != null ) {
			callback.onClick( view );
		}

		return view;
	}
}
