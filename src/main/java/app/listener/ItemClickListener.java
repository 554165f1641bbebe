package app.listener;

import android.view.View;

/**
 * Callback called on View click.
 */
public interface ItemClickListener {

    /**
     * position identifies the clicked item alongside the view that was clicked.
     */
    void onItemClick(View view, int position);
}
