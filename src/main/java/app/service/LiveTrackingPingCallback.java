/*
 * Drives the live tracking loop. Each ping reply updates the trackers and schedules the next
 * location request 5000 ms later. A failure or an error code stops tracking.
 */
package app.service;

import app.model2.BaseBean;
import app.network.ResultCallbackAdapter;

import java.util.concurrent.TimeUnit;

import pl.fenlalia.gjd.communication.frames.response.TrackerLiveTrackingPingResponse;
import pl.fenlalia.gjd.service.LiveTrackingService;

public class LiveTrackingPingCallback extends ResultCallbackAdapter {
    public final LiveTrackingService service;

    public LiveTrackingPingCallback(LiveTrackingService service) {
        this.service = service;
    }

    @Override
    public void onResult(BaseBean result) {
        TrackerLiveTrackingPingResponse response = (TrackerLiveTrackingPingResponse) result;
        LiveTrackingService.updateTrackers(service, response);
        // The Disposable is kept on the service so the pending timer can be cancelled.
        // Completable.timer runs on RxJava's computation scheduler by default, so requestLocations
        // is called on that thread.
        service.timerDisposable = io.reactivex.Completable.timer(5000L, TimeUnit.MILLISECONDS).subscribe(() -> service.requestLocations());
    }

    @Override
    public boolean onFailure() {
        LiveTrackingService.stopTracking(service);
        return true;
    }

    @Override
    public boolean onErrorCode(int code, String[] parts) {
        LiveTrackingService.stopTracking(service);
        return true;
    }
}
