/*
 * Started service that fetches alert details for one child after a 15-second delay. onStartCommand
 * stores the child and alert ids, then starts the timer only when the static running flag is
 * false. The timer calls fetchDetails, which sends a TrackerDetailsRequest through the shared
 * communicator and passes the result to HistoryDetailsCallback. onDestroy disposes any pending
 * timer and clears running.
 */
package pl.fenlalia.gjd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import pl.fenlalia.gjd.GJDApplication;

import app.network.ApiResult;
import app.request.TrackerDetailsRequest;
import app.service.HistoryDetailsCallback;

public class HistoryItemDetailsService extends Service {

   public long childId;
   public int alertId;

   public Disposable timerSubscription;
   public static boolean running;

   @Nullable @Override public IBinder onBind(Intent arg0) {
      return null;
   }

   /**
    * Stopping the instance leads to onDestroy, which releases the timer and resets running.
    */
   public static void terminate(HistoryItemDetailsService instance) {
      instance.stopSelf();
   }

   @Override public int onStartCommand(Intent intent, int flags, int startId) {
      // Missing extras become MIN_VALUE. A start while running only updates the ids, so the
      // pending fetch uses the latest ones.
      childId = intent.getLongExtra("pl.fenlalia.gjd.IntentExtras.ID", Long.MIN_VALUE);
      alertId = intent.getIntExtra("pl.fenlalia.gjd.IntentExtras.alertId", Integer.MIN_VALUE);
      if (!running) {
         running = true;
         if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
         }
         startTimer(this);
         running = true;
      }
      // The system does not recreate the service after killing it.
      return START_NOT_STICKY;
   }

   public void fetchDetails() throws Exception {
      ApiResult apiResult = GJDApplication.communicator.fetchResponse(new TrackerDetailsRequest(GJDApplication.instance.getTrackerOrChild(childId), this.alertId));
      GJDApplication.communicator.dispatchResult(apiResult, new HistoryDetailsCallback(this));
   }

   @Override public void onDestroy() {
      if(timerSubscription != null && !timerSubscription.isDisposed()) {
         timerSubscription.dispose();
      }
      running = false;
      super.onDestroy();
   }

   // Schedules the next details request 15 seconds from now.
   public static void startTimer(HistoryItemDetailsService service) {
      // Completable.timer runs on RxJava's computation scheduler by default; any exception from
      // fetchDetails is logged, not rethrown.
      service.timerSubscription = Completable.timer(15000, TimeUnit.MILLISECONDS)
            .subscribe(service::fetchDetails,
                  throwable -> Log.e("HistoryItemDetailsService", "Fetching details failed", throwable));
   }
}
