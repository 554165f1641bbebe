/*
 * Menu row with an icon, a title and an optional new badge, inflated from one layout and recycled
 * through a ViewHolder kept as the view's tag. Each getView call reloads and tints the icon, then
 * applies highlight colours or restores the colours saved when the row was first inflated.
 */
package app.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.internal.NotificationHelper;

import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class OptionMenuItem extends MenuItem2 {

	/**
	 * Drawable resource id, loaded afresh on every bind.
	 */
	public int iconRes;
	public boolean highlighted;
	/**
	 * Used for the icon and the text only while highlighted is true.
	 */
	public int highlightColor;
	public boolean showNewBadge;

	public OptionMenuItem(String title, int iconRes, View.OnClickListener listener) {
		this(title, iconRes, listener, false);
	}

	public OptionMenuItem(String title, int iconRes, View.OnClickListener listener, boolean showNewBadge) {
		super(title, listener);
		this.iconRes = iconRes;
		this.showNewBadge = showNewBadge;
	}

	@Override
	public int getViewTypeCount() {
		// There is only one layout, so any recycled view passed back already carries a ViewHolder
		// tag.
		return 1;
	}

	/**
	 * Subclasses may override this to keep the icon's own colours; highlighting still tints it.
	 */
	public boolean shouldTintIcon() {
		return true;
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public ImageView iconView;
		public TextView newBadgeView;
		/**
		 * Colours captured at inflation, so that a bind without highlight undoes an earlier
		 * highlight on a recycled view.
		 */
		public ColorStateList titleColors;
		public ColorStateList subtitleColors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.menu_item_option, parent, false);
			holder = new ViewHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.menu_item_text);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.menu_item_subtext);
			holder.iconView = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.newBadgeView = (TextView) convertView.findViewById(R.id.menu_item_new_text_view);
			holder.titleColors = holder.titleView.getTextColors();
			holder.subtitleColors = holder.subtitleView.getTextColors();

			convertView.setTag(holder);
		}

		// mutate gives this drawable its own state, so the colour filters below do not carry over
		// to other drawables loaded from the same resource.
		Drawable icon = GJDApplication.instance.getResources().getDrawable(iconRes).mutate();
		if (shouldTintIcon()) {
			icon.setColorFilter(NotificationHelper.resolveThemeColor(parent.getContext(), R.attr.colorPrimary), PorterDuff.Mode.MULTIPLY);
		}

		// Read back from the tag on both paths, so fresh and recycled views are handled alike.
		holder = (ViewHolder) convertView.getTag();

		holder.titleView.setText(title);
		// The subtitle is always hidden, yet it still gets the colours below so a recycled row
		// stays consistent.
		holder.subtitleView.setVisibility(View.GONE);
		holder.iconView.setImageDrawable(icon);

		if (showNewBadge) {
			holder.newBadgeView.setVisibility(View.VISIBLE);
		} else {
			holder.newBadgeView.setVisibility(View.GONE);
		}

		// This runs after the theme tint, so the highlight filter replaces it. Text colours are
		// restored to the inflated ones when the item is not highlighted.
		if (highlighted) {
			icon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
			holder.titleView.setTextColor(highlightColor);
			holder.subtitleView.setTextColor(highlightColor);
		} else {
			holder.titleView.setTextColor(holder.titleColors);
			holder.subtitleView.setTextColor(holder.subtitleColors);
		}
		return convertView;
	}
}
