// Stand-in for the old support library's ScrollerCompat, which SlidingUpPanel 3.4.0 (built against
// the pre-AndroidX support library, not on this class path) calls: a thin wrapper of OverScroller.
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Carries only these members; the support library's ScrollerCompat also has a create(Context)
 * overload, springBack and getCurrVelocity.
 */
public final class ScrollerCompat {
    private final OverScroller scroller;

    private ScrollerCompat(OverScroller scroller) {
        this.scroller = scroller;
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(new OverScroller(context, interpolator));
    }

    public void abortAnimation() { scroller.abortAnimation(); }
    public boolean computeScrollOffset() { return scroller.computeScrollOffset(); }
    public void fling(int sx, int sy, int vx, int vy, int minX, int maxX, int minY, int maxY) {
        scroller.fling(sx, sy, vx, vy, minX, maxX, minY, maxY);
    }
    public int getCurrX() { return scroller.getCurrX(); }
    public int getCurrY() { return scroller.getCurrY(); }
    public int getFinalX() { return scroller.getFinalX(); }
    public int getFinalY() { return scroller.getFinalY(); }
    public boolean isFinished() { return scroller.isFinished(); }
    public void startScroll(int sx, int sy, int dx, int dy, int duration) {
        scroller.startScroll(sx, sy, dx, dy, duration);
    }
}
