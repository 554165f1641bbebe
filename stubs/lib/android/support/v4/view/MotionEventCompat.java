// Stand-in for the old support library's MotionEventCompat, which SlidingUpPanel 3.4.0 calls:
// each member forwards to the framework's MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public final class MotionEventCompat {
    public static int findPointerIndex(MotionEvent e, int id) { return e.findPointerIndex(id); }
    public static int getActionIndex(MotionEvent e) { return e.getActionIndex(); }
    public static int getActionMasked(MotionEvent e) { return e.getActionMasked(); }
    public static int getPointerCount(MotionEvent e) { return e.getPointerCount(); }
    public static int getPointerId(MotionEvent e, int index) { return e.getPointerId(index); }
    public static float getX(MotionEvent e, int index) { return e.getX(index); }
    public static float getY(MotionEvent e, int index) { return e.getY(index); }
}
