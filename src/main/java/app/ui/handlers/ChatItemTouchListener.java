/*
 * Feeds every touch the RecyclerView sees into a shared gesture detector. The detector's listener
 * decides, through its return value, whether the list intercepts the gesture. Once interception is
 * claimed, later events of that gesture go to onTouchEvent, which does nothing here.
 */
package app.ui.handlers;

import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import pl.fenlalia.gjd.activity.ChatActivity;

public class ChatItemTouchListener implements RecyclerView.OnItemTouchListener {

    public final GestureDetectorCompat gestureDetector;

    public final ChatActivity activity;

    public ChatItemTouchListener(final ChatActivity activity,
                          final GestureDetectorCompat gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // True when the detector's listener consumed the event, for example a confirmed single tap
        // during selection mode.
        return this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // nothing to do here
    }
}
