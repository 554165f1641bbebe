/*
 * Keeps the map's bottom padding equal to the menu view's height while that menu is shown, and
 * zero otherwise.
 */
package app.ui.handlers;

import android.view.ViewTreeObserver;

import pl.fenlalia.gjd.activity.MainMapActivity;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainMapActivity activity;
    public boolean layoutShown;

    public KeyboardVisibilityListener(MainMapActivity mainMapActivity) {
        this.activity = mainMapActivity;
    }

    @Override
    public void onGlobalLayout() {
        // layoutShown starts false and remembers the last applied state, so padding changes only
        // when visibility flips on a ready map; a shown 240 px menu gives bottom padding 240.
        if (this.activity.mapController.isReady() && this.layoutShown != this.activity.menuView.isShown()) {
            MainMapActivity mainMapActivity = this.activity;
            mainMapActivity.mapController.setPadding(0, 0, 0, mainMapActivity.menuView.isShown() ? this.activity.menuView.getHeight() : 0);
            this.layoutShown = this.activity.menuView.isShown();
        }
    }

}
