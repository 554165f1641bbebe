/*
 * Feeds a home screen collection widget with one row per child, taken from the locally stored
 * widget child list. onDataSetChanged refreshes that list before rows are read. With no
 * installation ID it broadcasts an empty-list action; with queued location updates it merges them
 * into the stored list; only when no updates and no localizations are pending does it reload the
 * list from the server. getCount and getViewAt then build rows from the stored list, and the
 * static pendingIds set decides whether a row shows a progress bar or the localize button. Server
 * failures end in checkConnection, which broadcasts a communication error with a connectivity
 * flag.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import app.analytics.ImageCache;
import app.analytics.InstallationId;
import app.data.event.ChildrenResponse;
import app.model.TrackableObject;
import app.model2.LocationRequest;
import app.network.ApiResult;
import app.request.ChildrenListRequest;

import common.internal.NotificationHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Child;
import pl.fenlalia.gjd.widget.ChildListWidgetProvider;
import pl.fenlalia.gjd_zwd.R;

/**
 * Supplies data to child list widget.
 */
public class ChildListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

	// pending location updates to apply to the stored child list
	public static List<LocationRequest> pendingUpdates = new ArrayList<>();

	// static set to hold currently requested children ID's
	public static Set<Long> pendingIds = new LinkedHashSet<>();

	/**
	 * onCreate replaces this with a themed wrapper, so later string, color and broadcast calls use
	 * the operator's theme.
	 */
	public Context context;

	// localization icon, tinted once in onCreate
	public Bitmap buttonIcon;

	public ChildListWidgetFactory( final Context context ) {
		this.context = context;
	}

	@Override
	public void onCreate() {
		// wrap the context in the operator's theme and tint the localization icon
		final Context themeContext = new ContextThemeWrapper( context,
				NotificationHelper.getThemeForOperator( OperatorEnum.getCurrentOperator( context ), true, false ) );
		context = themeContext;
		final Bitmap src = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_localize );
		buttonIcon = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );
		final Paint paint = new Paint();
		final int color = NotificationHelper.resolveThemeColor(context, R.attr.colorPrimary);
		// MULTIPLY scales each icon pixel by the primary color, so white pixels take that color
		// and transparent pixels stay transparent.
		paint.setColorFilter( new PorterDuffColorFilter( color, PorterDuff.Mode.MULTIPLY ) );
		final Canvas canvas = new Canvas( buttonIcon );
		// buttonIcon is set only here, so onCreate must run before getViewAt uses it.
		canvas.drawBitmap( src, 0, 0, paint );
	}

	// applies pending location updates, or reloads the child list from the server
	// when nothing is pending
	@Override
	public void onDataSetChanged() {

		// Without an installation ID nothing is loaded, and the provider is told the list is
		// empty.
		if ( TextUtils.isEmpty( InstallationId.getInstallationId() ) ) {
			final Intent intent = new Intent( context, ChildListWidgetProvider.class );
			intent.setAction( "pl.fenlalia.gjd.WIDGET_EMPTY_CHILD_LIST" );
			context.sendBroadcast( intent );
		} else {
			// apply pending location updates
			if ( !pendingUpdates.isEmpty() ) {
				// Iterates a copy because each processed message is removed from the shared
				// pendingUpdates list inside the loop.
				final List<LocationRequest> copy = new ArrayList<>( pendingUpdates );
				for ( final LocationRequest message : copy ) {
					// PackageViewUtilsKt.loadWidgetChildren() is read and k0.v0 is called again for every message, even when no
					// child ID matches.
					final List<Child> children = PackageViewUtilsKt.loadWidgetChildren();
					for ( final TrackableObject child : children ) {
						// A message matches the child whose ID equals its requestNumber. Only the
						// first match is updated, and the list is saved even when none matched.
						if ( child.getId() == message.requestNumber ) {
							child.setLatLng( message.latitude, message.longitude );
							// -1 when no accuracy was sent
							final Integer accuracy = ( message.accuracy != null ? message.accuracy : -1 );
							child.setLocationAccuracy( accuracy );
							child.setLocationShortDescription( message.addressLine );
							child.setLocationDate( message.dateText );
							break;
						}
					}
					PackageViewUtilsKt.saveWidgetChildren( children );
					pendingUpdates.remove( message );
				}
			} else if ( pendingIds.isEmpty() ) {
				final ApiResult apiResult = GJDApplication.communicator.fetchResponse( new ChildrenListRequest() );
				// only status 0 without an error code (-1) carries the child list
				if ( apiResult.status != 0 || apiResult.errorCode != -1 ) {
					checkConnection( this );
				} else {
					// The cast relies on a successful ChildrenListRequest carrying a
					// ChildrenResponse payload.
					final ChildrenResponse response = (ChildrenResponse) apiResult.payload;
					final List<Child> children = response.children;
					PackageViewUtilsKt.saveWidgetChildren( children );
					// The empty list is saved first, so getCount returns 0 when the widget
					// redraws.
					if ( children.isEmpty() ) {
						final Intent intent = new Intent( context, ChildListWidgetProvider.class );
						intent.setAction( "pl.fenlalia.gjd.WIDGET_EMPTY_CHILD_LIST" );
						context.sendBroadcast( intent );
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
	}

	public static void checkConnection( final ChildListWidgetFactory factory ) {
		boolean internetConnectionAvailable = false;
		// ping a public DNS server
		try {
			final Runtime runtime = Runtime.getRuntime();
			// The device counts as connected when ping exits with 0. A non-zero exit counts as
			// offline without trying HTTP; the HTTP check runs only if starting or waiting on the
			// process throws.
			final Process ping = runtime.exec( "/system/bin/ping -c 1 8.8.8.8" );
			final int returnVal = ping.waitFor();
			internetConnectionAvailable = ( returnVal == 0 );
		} catch ( final Exception ex ) {
			// fall back to an HTTP request
			try {
				final URL url = new URL( "http://www.google.com" );

				final HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				try {
					// Two-second read and connect timeouts bound how long this blocking check can
					// take.
					urlc.setReadTimeout( 2000 ); //ms
					urlc.setConnectTimeout( 2000 ); //ms
					urlc.setRequestMethod( "GET" );
					urlc.setDoInput( true );
					urlc.connect();
					final int responseCode = urlc.getResponseCode();

					// Any positive response code other than 404 counts as connected, including
					// redirects and server errors.
					if ( responseCode != 404 && responseCode > 0 ) {
						internetConnectionAvailable = true;
					}
				} finally {
					urlc.disconnect();
				}
			} catch ( final Exception ignored ) {
			}
		}
		// The error broadcast is sent in every case; the extra only tells whether a connection
		// seemed available.
		final Intent intent = new Intent( factory.context, ChildListWidgetProvider.class );
		intent.setAction( "pl.fenlalia.gjd.WIDGET_COMMUNICATION_ERROR" );
		intent.putExtra( "pl.fenlalia.gjd.INTERNET_CONNECTION_AVAILABLE", internetConnectionAvailable );
		factory.context.sendBroadcast( intent );
	}

	/**
	 * Count and rows both read PackageViewUtilsKt.loadWidgetChildren(), so getViewAt relies on the list size matching this count.
	 */
	@Override
	public int getCount() {
		return PackageViewUtilsKt.loadWidgetChildren().size();
	}

	@Override
	public RemoteViews getViewAt( final int position ) {
		final TrackableObject child = PackageViewUtilsKt.loadWidgetChildren().get( position );

		final RemoteViews row = new RemoteViews( context.getPackageName(),
				R.layout.widget_child_list_item );

		// dynamic elements
		if ( !TextUtils.isEmpty( child.getLocationShortDescription() ) ) {
			row.setTextViewText( R.id.widget_child_list_item_child_localization_text_view, child.getLocationShortDescription() );
		} else {
			row.setTextViewText( R.id.widget_child_list_item_child_localization_text_view, context.getString( R.string.widget_childList_noHistoryOrNoLocationAgree_message ) );
		}

		row.setTextViewText( R.id.widget_child_list_item_child_name_text_view, child.getName() );
		row.setTextViewText( R.id.widget_child_list_item_child_avatarless_name_text_view, child.getName() );

		// The accuracy line appears only when a location date is stored. It is formatted from the
		// accuracy and the date, passing 0 and null for the other two arguments.
		if ( !TextUtils.isEmpty( child.getLocationDate() ) ) {
			row.setTextViewText( R.id.widget_child_list_item_child_localization_accuracy,
					PackageViewUtilsKt.formatLocationDescription( context, child.getLocationAccuracy(), 0L, null, child.getLocationDate() ) );
			row.setViewVisibility( R.id.widget_child_list_item_child_localization_accuracy, View.VISIBLE );
		} else {
			row.setViewVisibility( R.id.widget_child_list_item_child_localization_accuracy, View.GONE );
		}

		// render and set avatar
		final Bitmap avatar = ImageCache.getInstance().getBitmapById( child.getId() );
		if ( avatar != null ) {
			final int maxWidth = context.getResources().getDimensionPixelSize( R.dimen.global_childAvatarMaxSize );
			// The avatar is stretched to a square of the maximum avatar size, ignoring its aspect
			// ratio. It is then drawn with a corner radius of half its side, which gives a circle:
			// a 96 px side gets a radius of 48.
			final Bitmap scaled = Bitmap.createScaledBitmap( avatar, maxWidth, maxWidth, false );
			final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create( context.getResources(), scaled );
			drawable.setAntiAlias( true );
			drawable.setCornerRadius( Math.max( scaled.getWidth(), scaled.getHeight() ) / 2 );
			drawable.setBounds( 0, 0, scaled.getWidth(), scaled.getHeight() );
			final Bitmap rounded = Bitmap.createBitmap( maxWidth, maxWidth, Bitmap.Config.ARGB_8888 );
			drawable.draw( new Canvas( rounded ) );
			row.setImageViewBitmap( R.id.widget_child_list_item_avatar_image_view, rounded );
			// With an avatar the regular name view is shown. Without one, the default photo is
			// used with the alternate name view; both views hold the same name.
			row.setViewVisibility( R.id.widget_child_list_item_child_name_text_view, View.VISIBLE );
			row.setViewVisibility( R.id.widget_child_list_item_child_avatarless_name_text_view, View.GONE );
		} else {
			row.setImageViewResource( R.id.widget_child_list_item_avatar_image_view, R.drawable.img_child_default_photo_large );
			row.setViewVisibility( R.id.widget_child_list_item_child_name_text_view, View.GONE );
			row.setViewVisibility( R.id.widget_child_list_item_child_avatarless_name_text_view, View.VISIBLE );
		}

		// localization in progress element
		if ( pendingIds.contains( child.getId() ) ) {
			row.setViewVisibility( R.id.widget_child_list_item_button, View.GONE );
			row.setViewVisibility( R.id.widget_child_list_item_progress_bar, View.VISIBLE );
		} else {
			row.setViewVisibility( R.id.widget_child_list_item_button, View.VISIBLE );
			row.setViewVisibility( R.id.widget_child_list_item_progress_bar, View.GONE );
			// fill in localize child intent
			final Intent fillInIntent = new Intent();
			fillInIntent.setAction( "pl.fenlalia.gjd.WIDGET_LOCALIZE_CHILD" );
			fillInIntent.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", child.getId() );
			row.setOnClickFillInIntent( R.id.widget_child_list_item_button, fillInIntent );
		}

		// fill in show child intent
		final Intent fillInIntent = new Intent();
		fillInIntent.setAction( "pl.fenlalia.gjd.WIDGET_SHOW_CHILD" );
		fillInIntent.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", child.getId() );
		row.setOnClickFillInIntent( R.id.widget_child_list_item_root, fillInIntent );

		// static elements configuration
		row.setImageViewBitmap( R.id.widget_child_list_item_button, buttonIcon );

		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the launcher show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the single widget_child_list_item layout.
		return 1;
	}

	@Override
	public long getItemId( final int position ) {
		// IDs are positions, not child IDs, which matches hasStableIds returning false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
