/*
 * Stops the ping service, and the live-tracking service if its running flag is set, when an
 * exception goes uncaught, then hands the exception to the default handler captured at
 * construction; the stopping flag sends any later exception straight to that handler.
 */
package app.model;

import android.content.Intent;
import android.util.Log;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd.service.GJDPingService;
import pl.fenlalia.gjd.service.LiveTrackingService;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    public final GJDApplication application;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public volatile boolean stopping = false;

    public AppCrashHandler(GJDApplication application) {
        this.application = application;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (stopping) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            stopping = true;
            // stop the background services before the app dies
			this.application.stopService(new Intent(application, GJDPingService.class));
            if (LiveTrackingService.running)
                this.application.stopService(new Intent(application, LiveTrackingService.class));
        } catch (Throwable e) {
            // Logging is guarded too, so a failing log call cannot stop the delegation below.
            try {
                Log.e("MyExceptionHandler", "Unexpected error in MyExceptionHandler!", e);
            } catch (Throwable ignore) {
            }
        }
        // Runs whether or not cleanup failed, so the normal crash handling follows either way.
        defaultHandler.uncaughtException(thread, ex);
    }

}
