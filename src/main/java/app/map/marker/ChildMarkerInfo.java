/*
 * Supplies the info window content of a child or tracker marker, and the action taken when that
 * marker is selected. getView re-binds the cached layout through updateView on every call. This
 * keeps the window in step with the target's current name, battery, location text, location age
 * and tracking state. The static sharedTexts, when set, replaces the location source line with
 * server-provided HTML keyed by the source's enum name, with separate maps for trackers and
 * children.
 */
package app.map.marker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import app.model.MapItem;
import app.model.TrackableObject;
import app.ui.map.MarkerSelectionListener;

import java.util.Locale;
import java.util.Map;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.activity.LocalizationInfoActivity;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.beans.GpsTracker;
import pl.fenlalia.gjd.enums.LocationSource;
import pl.fenlalia.gjd_zwd.R;

/**
 * Info window content of a child location marker.
 */
public class ChildMarkerInfo extends MapItem {

	// this view will be shown as a marker info content
	public View view;

	public TrackableObject target;

	// required for view creation
	public Activity activity;

	public ChildMarkerInfo( final Activity activity, final TrackableObject target ) {
		this.target = target;
		this.activity = activity;
	}

	@Override
	public MarkerSelectionListener createHolder( final Context context ) {
		// While the target is being tracked, selecting the marker does nothing; otherwise it opens
		// the localization details activity for the target's ID.
		if ( GJDApplication.instance.isTracking( target.getId() ) ) {
			return NoOpAction.INSTANCE;
		} else {
			final Intent intent = new Intent( context, LocalizationInfoActivity.class );
			intent.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", target.getId() );
			return new StartActivityAction( context, intent );
		}
	}

	@Override
	public View getView() {
		updateView();
		return view;
	}

	/**
	 * Updates the info window.
	 */
	public void updateView() {
		// The layout is inflated once. The ViewHolder kept in the view tag lets each later update
		// reach the child views without new lookups.
		if ( view == null ) {
			final LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate( R.layout.activity_main_map_child_marker_info, null );
			// create view to hold references
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) view.findViewById(R.id.activity_main_map_child_marker_info_name_text_view);
			viewHolder.batteryContainer = view.findViewById(R.id.activity_main_map_child_marker_info_battery_info_container);
			viewHolder.batteryImage = (ImageView) view.findViewById(R.id.activity_main_map_child_marker_info_battery_info_image_view);
			viewHolder.batteryText = (TextView) view.findViewById(R.id.activity_main_map_child_marker_info_battery_info_text_view);
			viewHolder.descriptionText = (TextView) view.findViewById(R.id.activity_main_map_child_marker_info_description_text_view);
			viewHolder.localizationTypeText = (TextView) view.findViewById(R.id.child_marker_info_localization_type_text_view);
			viewHolder.dateText = (TextView) view.findViewById(R.id.child_marker_info_date_text_view);
			viewHolder.updatingText = view.findViewById(R.id.activity_main_map_child_marker_info_updating_text_view);
			viewHolder.routeText = view.findViewById(R.id.activity_main_map_child_marker_info_route_text_view);
			view.setTag( viewHolder );
		}

		// holds view references
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		// check if localization is in progress
		final boolean updating = GJDApplication.instance.isTracking( target.getId() );

		// set the child name
		viewHolder.nameText.setText( target.getName() );

		// if this is the tracker, update the battery data
		if ( target instanceof GpsTracker ) {
			final GpsTracker tracker = (GpsTracker) target;
			// update battery
			final int batteryLevel = tracker.getBatteryLevel();
			// A negative level skips the battery section, leaving the container visibility as the
			// layout or an earlier update left it.
			if ( batteryLevel >= 0 ) {
				// update icon
				if ( batteryLevel <= 10 ) {
					viewHolder.batteryImage.setImageResource( R.drawable.ic_battery_dead );
				} else if ( batteryLevel <= 20 ) {
					viewHolder.batteryImage.setImageResource( R.drawable.ic_battery_very_low );
				} else if ( batteryLevel <= 50 ) {
					viewHolder.batteryImage.setImageResource( R.drawable.ic_battery_medium );
				} else {
					viewHolder.batteryImage.setImageResource( R.drawable.ic_battery_full );
				}
				// update text
				if ( batteryLevel < 20 ) {
					viewHolder.batteryText.setTextColor( activity.getResources().getColor( R.color.battery_red ) );
				} else {
					viewHolder.batteryText.setTextColor( activity.getResources().getColor( R.color.dark_grey ) );
				}
				// The percentage digits are formatted with the default locale.
				viewHolder.batteryText.setText( String.format( Locale.getDefault(), "%d%%", batteryLevel ) );
				// set container visible
				viewHolder.batteryContainer.setVisibility( View.VISIBLE );
			}
		} else {
			viewHolder.batteryContainer.setVisibility( View.GONE );
		}
		// set description
		if ( !TextUtils.isEmpty( target.getLocationShortDescription() ) ) {
			viewHolder.descriptionText.setText( target.getLocationShortDescription() );
		} else if ( !TextUtils.isEmpty( target.getLocationDescription() ) ) {
			viewHolder.descriptionText.setText( target.getLocationDescription() );
		} else {
			// Cleared explicitly so an earlier description does not remain in the reused view.
			viewHolder.descriptionText.setText( "" );
		}
		// set localization type
		final LocationSource locationSource = target.getLocationSource();
		// The source line is hidden while a localization is in progress. The resource text
		// receives the source's name string as its format argument.
		if ( !updating && locationSource != null ) {
			viewHolder.localizationTypeText.setText(
					activity.getString( locationSource.getDescriptionStringResId(),
							activity.getString( locationSource.getStringResId() ) ) );
			viewHolder.localizationTypeText.setVisibility( View.VISIBLE );
		} else {
			viewHolder.localizationTypeText.setVisibility( View.GONE );
		}
		// set date
		if ( target.getLocationTimestamp() > 0 ) {
			viewHolder.dateText.setVisibility( View.VISIBLE );
			viewHolder.dateText.setText( PackageViewUtilsKt.formatTimeAgo( target.getLocationTimestamp(), false ) );
			viewHolder.dateText.setTextColor( view.getContext().getResources().getColor( R.color.grey ) );
			// A location that isWithinFifteenMinutes rejects shows its age in red instead of grey.
			if ( !PackageViewUtilsKt.isWithinFifteenMinutes( target.getLocationTimestamp() ) ) {
				viewHolder.dateText.setTextColor( view.getContext().getResources().getColor( R.color.battery_red ) );
			}
		} else {
			viewHolder.dateText.setVisibility( View.GONE );
		}
		// update urging text view
		if ( updating ) {
			viewHolder.updatingText.setVisibility( View.VISIBLE );
		} else {
			viewHolder.updatingText.setVisibility( View.GONE );
		}
		// route
		// shown only for a child whose route info has route data
		if ( target instanceof Child ) {
			// For targets that are not a Child, the route view is left untouched.
			if ( ( (Child) target ).getRouteInfo() != null && !TextUtils.isEmpty(
							( (Child) target ).getRouteInfo().name ) ) {
				viewHolder.routeText.setVisibility( View.VISIBLE );
			} else {
				viewHolder.routeText.setVisibility( View.GONE );
			}
		}
		// Runs after the resource text is set, so a non-empty server text wins over it. Visibility
		// is not changed here, so the line stays hidden while updating.
		if ( locationSource != null && sharedTexts != null ) {
			final String locationSourceText;
			if ( target instanceof GpsTracker ) {
				// The lookup uses the enum constant's name as the map key. An empty or missing
				// entry keeps the resource text.
				locationSourceText = sharedTexts.trackerTexts.get( locationSource.name() );
			} else {
				locationSourceText = sharedTexts.childTexts.get( locationSource.name() );
			}
			if ( !TextUtils.isEmpty( locationSourceText ) ) {
				viewHolder.localizationTypeText.setText( PackageViewUtilsKt.htmlToSpanned( locationSourceText ) );
			}
		}
	}

	// all usually updated elements that appear in the info window
	public class ViewHolder {
		public TextView nameText;
		public View batteryContainer;
		public TextView batteryText;
		public ImageView batteryImage;
		public TextView descriptionText;
		public TextView localizationTypeText;
		public TextView dateText;
		public View updatingText;
		public View routeText;
	}

	/**
	 * Static, so the texts apply to every marker info updated after they are assigned; null turns
	 * the override off.
	 */
	public static MarkerTexts sharedTexts;

	public static class MarkerTexts {
		/**
		 * Gson maps the JSON keys childTexts and trackerTexts onto these maps.
		 */
		@SerializedName ( "childTexts" )
		public Map<String, String> childTexts;

		@SerializedName ( "trackerTexts" )
		public Map<String, String> trackerTexts;
	}
}
