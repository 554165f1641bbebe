/*
 * Handles a result for HistoryItemDetailsService. On success it broadcasts the returned detail
 * in-process through LocalBroadcastManager, then restarts the service's timer. On a failure or an
 * error code it terminates the service instead, so no timer is started again.
 */
package app.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.event.DetailResponse;
import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import pl.fenlalia.gjd.service.HistoryItemDetailsService;

public class HistoryDetailsCallback extends ResultCallbackAdapter {
    public final HistoryItemDetailsService service;

    public HistoryDetailsCallback(HistoryItemDetailsService service) {
        this.service = service;
    }

    @Override
    public void onResult(BaseBean result) {
        // The cast throws ClassCastException if the result is not a DetailResponse.
        DetailResponse response = (DetailResponse) result;
        final Intent intent = new Intent("pl.fenlalia.gjd.NOTIFICATION_REGISTRY_REDRAW");
        intent.putExtra("pl.fenlalia.gjd.IntentExtras.notification_registry", response.detail);
        // The broadcast is sent before startTimer, so it goes out before the next timer is set.
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
        HistoryItemDetailsService.startTimer(service);
    }

    @Override
    public boolean onFailure() {
        HistoryItemDetailsService.terminate(service);
        return true;
    }

    @Override
    public boolean onErrorCode(int code, String[] parts) {
        HistoryItemDetailsService.terminate(service);
        return true;
    }
}
