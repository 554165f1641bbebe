package app.listener;

import android.content.Context;
import android.view.View;

import app.ui.map.MarkerSelectionListener;

/**
 * Provides marker views and their controller.
 */
public interface ViewProvider {

    /**
     * @return map marker layout
     */
    View getView();

    /**
     * @return map marker controller
     */
    MarkerSelectionListener createHolder(Context context);

    /**
     * @return map marker layout
     */
    View createView(Context context);

    /**
     * Receives clicks on a marker; the clicked marker view is passed in.
     */
    interface ViewListener {

        void onClick(View markerView);
    }
}
