/*
 * Base Android service that polls the server with SyncRequest and passes each CompositeState to
 * the subclass through onResponse. onCreate runs the first poll on the io scheduler with
 * InitialPollCallback. Each handled result calls schedulePoll, whose timer calls requestPoll with
 * RepeatPollCallback, which schedules again, so polls repeat every pollIntervalMs. A missing user
 * name, a failure or an error code goes to notifyRetry, which flags a pending logout, broadcasts a
 * retry action and stops the service. onDestroy then sets destroyed and disposes the timer, which
 * ends the loop.
 */
package app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.network.ApiResult;
import app.net.request.SyncRequest;
import app.model2.CompositeState;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.beans.Subscriptions;

public abstract class PollingService extends Service {

    /**
     * Static, so all instances share it; updatePollInterval writes it and schedulePoll reads it.
     */
    public static long pollIntervalMs;
    /**
     * Static; onCreate sets it true and onDestroy sets it false.
     */
    public static boolean running;
    public Disposable pollTimer;
    /**
     * Volatile so a write in onDestroy is seen by schedulePoll when it runs on another thread.
     */
    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is used only as a started service.
        return null;
    }

    public static void schedulePoll(final PollingService activity) {
        // Once the service is destroyed no new timer is created, which ends the loop.
        if (activity.destroyed) {
            return;
        }
        // The timer fires on RxJava's computation scheduler, so requestPoll and its network call
        // run there. An exception from requestPoll goes to the empty error handler, and then no
        // further poll is scheduled.
        activity.pollTimer = Completable.timer(pollIntervalMs, TimeUnit.MILLISECONDS)
                .subscribe(() -> activity.requestPoll(), e -> { });
        // Checks again after assigning, because onDestroy may run between the first check and the
        // assignment and would then have disposed the old timer rather than this one.
        if (activity.destroyed) {
            activity.pollTimer.dispose();
        }
    }

    /**
     * For example, an active VIP subscription gives 10000 ms. No data store, no subscription, or
     * neither BR nor VIP active gives 30000 ms.
     */
    public static void updatePollInterval() {
        // BR and VIP subscribers are polled more often
        if (GJDApplication.instance2.dataStore != null && GJDApplication.instance2.dataStore.subscription != null &&
                (GJDApplication.instance2.dataStore.subscription.isSubscriptionActive(Subscriptions.Subscription.BR) ||
                        GJDApplication.instance2.dataStore.subscription.isSubscriptionActive(Subscriptions.Subscription.VIP))) {
            pollIntervalMs = 10000l;
        } else {
            pollIntervalMs = 30000l;
        }
    }

    /**
     * Returns true on every path because Observable.fromCallable treats a null return as an error;
     * the subscriber ignores the value.
     */
    public Boolean pollCommunication() throws Exception {
        if (GJDApplication.instance2.getUserName() != null && !GJDApplication.instance2.getUserName().isEmpty()) {
            // This runs on the io thread from onCreate. If fetchResponse or dispatchResult throws,
            // the empty error handler absorbs it, so no timer is scheduled and polling does not
            // start.
            ApiResult result = GJDApplication.communicator.fetchResponse(new SyncRequest());
            GJDApplication.communicator.dispatchResult(result, new InitialPollCallback(PollingService.this));
        } else {
            notifyRetry();
        }
        return true;
    }

    /**
     * Does the same as pollCommunication but uses RepeatPollCallback and returns nothing, since
     * the timer action calls it directly.
     */
    public void requestPoll() throws Exception {
        if (GJDApplication.instance2.getUserName() != null && !GJDApplication.instance2.getUserName().isEmpty()) {
            ApiResult result = GJDApplication.communicator.fetchResponse(new SyncRequest());
            GJDApplication.communicator.dispatchResult(result, new RepeatPollCallback(PollingService.this));
        } else {
            notifyRetry();
        }
    }

    public abstract void onResponse(CompositeState response);

    public final void notifyRetry() {
        // Set before the broadcast; LocalBroadcastManager delivers asynchronously, so receivers
        // already see the flag.
        GJDApplication.instance2.logoutPending = true;
        Intent intent = new Intent("pl.fenlalia.gjd.IntentActions.RETRY_COMMUNICATION");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // stopSelf leads to onDestroy, which marks the service destroyed and disposes any pending
        // poll timer.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // The interval is computed once per creation, before any timer can be scheduled.
        updatePollInterval();
        if (pollTimer != null && !pollTimer.isDisposed()) {
            pollTimer.dispose();
        }
        // pollCommunication runs on the io scheduler; the result is observed on the main thread,
        // but both handlers do nothing.
        Observable.fromCallable(this::pollCommunication)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(
                        () -> {
                        })
                .subscribe(result -> { }, e -> { });
    }

    @Override
    public void onDestroy() {
        // Set first so that a schedulePoll running at the same time sees it and disposes any timer
        // it has just created.
        destroyed = true;
        if (pollTimer != null && !pollTimer.isDisposed()) {
            pollTimer.dispose();
        }
        running = false;
        super.onDestroy();
    }

}
