package pl.fenlalia.gjd.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.model2.LocationRequest;
import app.widget.ChildListWidgetFactory;
import app.widget.PingTask;

import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArraySet;

import pl.fenlalia.gjd.enums.LocationRequestStatusEnum;
import pl.fenlalia.gjd_zwd.R;

/**
 * Localizes the children asked for from the widget: PingTask sends the requests every 5 seconds
 * and the locations that come back are shown in the widget's rows.
 */
public class WidgetPingService extends Service {

	public boolean online;

	// children whose localization request has not been sent yet
	public final Set<Long> pendingChildIds = new CopyOnWriteArraySet<>();

	// token of the pending results on the server
	public String token;

	public Timer timer;

	@Nullable
	@Override
	public IBinder onBind( final Intent intent ) {
		return null;
	}

	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId ) {
		if ( intent != null && intent.hasExtra( "pl.fenlalia.gjd.IntentExtras.ID" ) ) {
			pendingChildIds.add( intent.getLongExtra( "pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE ) );
		}
		final NetworkInfo network = ( (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE ) ).getActiveNetworkInfo();
		online = network != null && network.isConnected();
		if ( timer == null ) {
			timer = new Timer();
			timer.schedule( new PingTask( this ), 0, 5000 );
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		// rows still waiting stop showing progress
		ChildListWidgetFactory.pendingIds.clear();
		notifyWidget( this );
		super.onDestroy();
	}

	/**
	 * A located child gets its row updated; a final status ends its wait, and the service stops
	 * once no child waits.
	 */
	public static void applyLocation( final WidgetPingService service, final LocationRequest message ) {
		if ( LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals( message.status )
				|| LocationRequestStatusEnum.LOCATED_FINAL_LOCATION.equals( message.status ) ) {
			ChildListWidgetFactory.pendingUpdates.add( message );
		}
		if ( !LocationRequestStatusEnum.LOCATED_WAITING_ASYNC.equals( message.status )
				&& !LocationRequestStatusEnum.WAITING_ASYNC.equals( message.status ) ) {
			ChildListWidgetFactory.pendingIds.remove( message.requestNumber );
		}
		notifyWidget( service );
		if ( ChildListWidgetFactory.pendingIds.isEmpty() ) {
			service.stopSelf();
		}
	}

	public static void notifyWidget( final Context context ) {
		final AppWidgetManager manager = AppWidgetManager.getInstance( context );
		manager.notifyAppWidgetViewDataChanged( manager.getAppWidgetIds( new ComponentName( context, ChildListWidgetProvider.class ) ),
				R.id.widget_child_list_list_view );
	}
}
