/*
 * Base for menu rows: holds a title and a click listener, while subclasses supply the row view and
 * their count of view types.
 */
package app.ui.menu;

import android.view.View;
import android.view.ViewGroup;

public abstract class MenuItem2 {
	public View.OnClickListener listener;
	public String title;

	public MenuItem2(String title, View.OnClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	public abstract int getViewTypeCount();

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
