package app.util;

import android.os.Handler;
import android.os.SystemClock;

import app.maps.model.GeoPoint;
import app.maps.model.MarkerWrapper;

/**
 * Moves the marker in a straight line from one point to the next over the given time, starting at
 * once; onAnimationEnd runs when the marker has arrived.
 */
public abstract class PositionAnimator implements Runnable {

    /**
     * About 60 steps a second.
     */
    public static final long FRAME_MS = 16;

    public final Handler handler;
    public final MarkerWrapper marker;
    public final GeoPoint from;
    public final GeoPoint to;
    public final long durationMs;
    public final long startTime;

    public PositionAnimator(Handler handler, MarkerWrapper marker, GeoPoint from, GeoPoint to, long durationMs) {
        this.handler = handler;
        this.marker = marker;
        this.from = from;
        this.to = to;
        this.durationMs = durationMs;
        this.startTime = SystemClock.uptimeMillis();
        handler.post(this);
    }

    public abstract void onAnimationEnd();

    @Override
    public void run() {
        // A duration of zero or less jumps straight to the end.
        float fraction = durationMs > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) durationMs) : 1f;
        marker.setPosition(new GeoPoint(from.latitude + (to.latitude - from.latitude) * fraction,
                from.longitude + (to.longitude - from.longitude) * fraction));
        if (fraction < 1f) {
            handler.postDelayed(this, FRAME_MS);
        } else {
            onAnimationEnd();
        }
    }
}
