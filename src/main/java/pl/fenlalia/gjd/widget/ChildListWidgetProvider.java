/*
 * Builds the child-list widget's RemoteViews and handles the broadcasts that its buttons and rows
 * send back. buildViews binds the list to ChildListWidgetService, wires the logo and empty-view
 * button to SplashActivity, and wires the refresh icon to an update broadcast for the given widget
 * ids. onReceive rebuilds every instance with an error or empty message, or, for a row click,
 * either starts WidgetPingService for that child or opens the app on it. Localizing shares
 * ChildListWidgetFactory.pendingIds with the ping service.
 */
package pl.fenlalia.gjd.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.widget.ChildListWidgetFactory;

import pl.fenlalia.gjd.activity.SplashActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * Home-screen widget listing the children, each with a localize button.
 */
public class ChildListWidgetProvider extends AppWidgetProvider {

	/**
	 * Rebuilt views have no custom empty text; the data change makes the list ask the factory for
	 * its rows again.
	 */
	@Override
	public void onUpdate( final Context context, final AppWidgetManager manager, final int[] appWidgetIds ) {
		manager.updateAppWidget( appWidgetIds, buildViews( context, appWidgetIds, null ) );
		manager.notifyAppWidgetViewDataChanged( appWidgetIds, R.id.widget_child_list_list_view );
	}

	/**
	 * The list is filled by ChildListWidgetService; emptyText, when given, replaces the text shown
	 * while the list is empty.
	 */
	public static RemoteViews buildViews( final Context context, final int[] appWidgetIds, final String emptyText ) {
		final RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.widget_child_list );
		views.setRemoteAdapter( R.id.widget_child_list_list_view, new Intent( context, ChildListWidgetService.class ) );
		views.setEmptyView( R.id.widget_child_list_list_view, R.id.widget_child_list_empty_view_text_view );
		if ( emptyText != null ) {
			views.setTextViewText( R.id.widget_child_list_empty_view_text_view, emptyText );
		}
		// the rows fill in the action and the child ID
		views.setPendingIntentTemplate( R.id.widget_child_list_list_view, PendingIntent.getBroadcast( context, 0,
				new Intent( context, ChildListWidgetProvider.class ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE ) );
		// Unlike the row template, which must be mutable so each row's fill-in intent can add its
		// action and child ID, opening the app fills in nothing and can be immutable.
		final PendingIntent openApp = PendingIntent.getActivity( context, 0, new Intent( context, SplashActivity.class ),
				PendingIntent.FLAG_IMMUTABLE );
		views.setOnClickPendingIntent( R.id.widget_child_list_logo_image_view, openApp );
		views.setOnClickPendingIntent( R.id.widget_child_list_empty_view_button, openApp );
		// The refresh carries the standard update action and these ids, so super.onReceive routes
		// it to onUpdate; request code 1 keeps it apart from the template's broadcast.
		final Intent refresh = new Intent( context, ChildListWidgetProvider.class );
		refresh.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
		refresh.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
		views.setOnClickPendingIntent( R.id.widget_child_list_refresh_image_view, PendingIntent.getBroadcast( context, 1,
				refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
		return views;
	}

	@Override
	public void onReceive( final Context context, final Intent intent ) {
		// The superclass handles the standard widget actions first, such as the refresh's update
		// broadcast.
		super.onReceive( context, intent );
		final AppWidgetManager manager = AppWidgetManager.getInstance( context );
		// Every instance of this widget is rebuilt, not only the one that sent the broadcast.
		final int[] ids = manager.getAppWidgetIds( new ComponentName( context, ChildListWidgetProvider.class ) );
		// Long.MIN_VALUE is what a broadcast without a child ID yields.
		final long childId = intent.getLongExtra( "pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE );
		// String.valueOf turns a null action into the text "null", which falls to default instead
		// of throwing.
		switch ( String.valueOf( intent.getAction() ) ) {
			case "pl.fenlalia.gjd.WIDGET_EMPTY_CHILD_LIST":
				manager.updateAppWidget( ids, buildViews( context, ids, context.getString( R.string.widget_childList_empty_message ) ) );
				break;
			case "pl.fenlalia.gjd.WIDGET_COMMUNICATION_ERROR":
				// With a connection the servers-unavailable text is shown; without one, the
				// connection-failed text.
				final boolean online = intent.getBooleanExtra( "pl.fenlalia.gjd.INTERNET_CONNECTION_AVAILABLE", false );
				manager.updateAppWidget( ids, buildViews( context, ids,
						context.getString( online ? R.string.global_serversUnavailible : R.string.global_connectionFailed ) ) );
				break;
			case "pl.fenlalia.gjd.WIDGET_LOCALIZE_CHILD":
				// the row shows progress until WidgetPingService brings the location
				ChildListWidgetFactory.pendingIds.add( childId );
				// Repeated clicks reach the already running service again, which adds each ID to
				// its own waiting set.
				context.startService( new Intent( context, WidgetPingService.class )
						.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", childId ) );
				manager.notifyAppWidgetViewDataChanged( ids, R.id.widget_child_list_list_view );
				break;
			case "pl.fenlalia.gjd.WIDGET_SHOW_CHILD":
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
				// context.
				context.startActivity( new Intent( context, SplashActivity.class )
						.putExtra( "pl.fenlalia.gjd.IntentExtras.ID", childId )
						.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
				break;
			default:
				break;
		}
	}
}
