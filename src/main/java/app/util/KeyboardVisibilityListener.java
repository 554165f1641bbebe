/*
 * Infers whether the soft keyboard is open from layout changes: when the root view is taller than
 * the watched view by more than a threshold, the keyboard counts as open. The flag lives on the
 * host activity, and onActionBarHiddenChanged is called only when that flag flips, so repeated
 * layouts do not repeat the callback.
 */
package app.util;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import app.dialog.PackageViewUtilsKt;
import app.permission.Callback;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity.ActivityHost;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final int thresholdDp;
	public final int thresholdPx;

	public final View view;
	public final Callback activityHolder;

	public KeyboardVisibilityListener(View view, Callback activityHolder) {
		this.view = view;
		this.activityHolder = activityHolder;

		// The threshold is 100dp, plus 48dp from Lollipop on; at density 2 that gives 296px.
		this.thresholdDp = 100 + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
		this.thresholdPx = (int)PackageViewUtilsKt.dpToPx(this.view.getContext(), this.thresholdDp);
	}

	@Override
	public void onGlobalLayout() {
		int heightDifference = this.view.getRootView().getHeight() - this.view.getHeight();
		if (heightDifference > this.thresholdPx) {
			// activityHolder must be an ActivityHost, or this cast throws on the first layout
			// pass.
			CommonActivity activity = ((ActivityHost) this.activityHolder).activity;
			if (!activity.keyboardVisible) {
				activity.keyboardVisible = true;
				activity.onActionBarHiddenChanged(true);
			}
		} else {
			CommonActivity activity = ((ActivityHost) this.activityHolder).activity;
			if (activity.keyboardVisible) {
				activity.keyboardVisible = false;
				activity.onActionBarHiddenChanged(false);
			}
		}
	}
}
