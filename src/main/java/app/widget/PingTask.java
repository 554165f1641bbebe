/*
 * Runs periodically for the widget ping service and, while the service is online, polls the server
 * for localization results. Pending child IDs are checked with one request each; with no pending
 * IDs but a token, all results for that token are fetched at once. Each received location goes to
 * WidgetPingService.applyLocation. Any failure or error code stops the service, and so does a
 * missing token or an empty result while no widget IDs are pending.
 */
package app.widget;

import android.text.TextUtils;

import app.data.event.WrappedListResponse;
import app.data.event.WrappedResponse;
import app.model2.BaseBean;
import app.model2.LocationRequest;
import app.network.ResultCallbackAdapter;
import app.request.RequestStatusListRequest;
import app.request.RequestStatusRequest;

import java.util.ArrayList;
import java.util.TimerTask;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.widget.WidgetPingService;

/**
 * WidgetPingService's task
 */
public class PingTask extends TimerTask {

	public final WidgetPingService service;

	public PingTask( final WidgetPingService service ) {
		this.service = service;
	}

	@Override
	public void run() {
		// When the service is offline the task does nothing and waits for the next run.
		if ( service.online ) {
			// if there are pending updates then check if they are done
			if ( !service.pendingChildIds.isEmpty() ) {
				// Iterates a copy because success callbacks remove IDs from pendingChildIds.
				for ( final Long id : new ArrayList<>( service.pendingChildIds ) ) {
					final RequestStatusRequest request = new RequestStatusRequest( service.token, id );
					GJDApplication.communicator.loadWithProgress( request, new ResultCallbackAdapter() {
						@Override
						public void onSuccess( final BaseBean response ) {
							final WrappedResponse wrappedResponse = (WrappedResponse) response;
							service.online = true;
							final LocationRequest message = wrappedResponse.payload;
							// Only a non-empty token replaces the stored one, and later requests
							// use the stored token.
							if ( !TextUtils.isEmpty( message.token ) ) {
								service.token = message.token;
							}
							// The ID removed is the response's requestNumber, not the loop's id.
							service.pendingChildIds.remove( wrappedResponse.payload.requestNumber );
							WidgetPingService.applyLocation( service, message );
						}

						// on failure the service is stopped
						@Override
						public boolean onFailure() {
							service.stopSelf();
							return true;
						}

						@Override
						public boolean onErrorCode( final int errorCode, final String[] errors ) {
							service.stopSelf();
							return true;
						}
					}, false, service );
				}
			} // if there are pending updates on the server then load all of them
			else if ( service.token != null ) {
				final RequestStatusListRequest request = new RequestStatusListRequest( service.token );
				GJDApplication.communicator.loadWithProgress( request, new ResultCallbackAdapter() {
					@Override
					public void onSuccess( final BaseBean response ) {
						final WrappedListResponse wrappedListResponse = (WrappedListResponse) response;
						service.online = true;
						// An empty result stops the service only once the widget factory has no
						// localization pending; otherwise polling continues.
						if ( !wrappedListResponse.payloads.isEmpty() ) {
							for ( final LocationRequest message : wrappedListResponse.payloads ) {
								WidgetPingService.applyLocation( service, message );
							}
						} else if ( ChildListWidgetFactory.pendingIds.isEmpty() ) {
							service.stopSelf();
						}
					}

					@Override
					public boolean onFailure() {
						service.stopSelf();
						return true;
					}

					@Override
					public boolean onErrorCode( final int errorCode, final String[] errors ) {
						service.stopSelf();
						return true;
					}
				}, false, service );
			} else {
				service.stopSelf();
			}
		}
	}
}
