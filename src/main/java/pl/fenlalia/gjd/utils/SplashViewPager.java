/*
 * ViewPager that also feeds its touch events to an optional gesture detector. The detector calls a
 * DoneListener when the user flings leftwards on the last page. setOnSplashTouchListener creates
 * the detector; until it is called, the pager behaves like a plain ViewPager.
 */
package pl.fenlalia.gjd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import app.listener.DoneListener;

public class SplashViewPager extends ViewPager {

    public GestureDetectorCompat gestureDetector;

    public SplashViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes the event; the pager's own result is returned, so normal
        // paging still works.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Each call replaces the earlier detector and its listener.
     */
    public void setOnSplashTouchListener(DoneListener listener) {
        gestureDetector = new GestureDetectorCompat(getContext(), new SplashGestureListener(listener));
    }

    public class SplashGestureListener extends GestureDetector.SimpleOnGestureListener {

        public DoneListener listener;

        public SplashGestureListener(DoneListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Negative when the finger moved left. Example: start x 600 and end x 200 give -400,
            // and with 3 pages and current item 2 the listener fires. A rightward fling, or a
            // fling on any earlier page, does nothing.
            float distanceX = e2.getX() - e1.getX();

            // A swipe to the left on the last page finishes the splash
            if (getCurrentItem() + 1 == getAdapter().getCount() && distanceX < 0)
                listener.onDone();

            return true;
        }

    }

}
