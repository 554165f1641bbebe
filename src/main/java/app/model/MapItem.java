/*
 * Abstract Serializable base that satisfies ViewProvider and MarkerProvider with defaults
 * returning null for createView, getView and createHolder, so subclasses override only what they
 * need.
 */
package app.model;

import android.content.Context;
import android.view.View;

import app.listener.ViewProvider;

import app.ui.map.MarkerSelectionListener;

import java.io.Serializable;

public abstract class MapItem implements ViewProvider, MarkerProvider, Serializable {
	@Override
	public View createView(Context context) {
		return null;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public MarkerSelectionListener createHolder(Context context) {
		return null;
	}
}
