/*
 * Relative-time text view whose display string is the library's relative phrase, inserted into the
 * format_relative_time_with_prefix string and then parsed as HTML.
 */
package pl.fenlalia.gjd.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import app.dialog.PackageViewUtilsKt;
import pl.fenlalia.gjd.GJDApplication;
import pl.fenlalia.gjd_zwd.R;

public class NotificationRelativeTextView extends RelativeTimeTextView {
	public NotificationRelativeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CharSequence getRelativeTimeDisplayString(long now, long time) {
		String timeAgoString = super.getRelativeTimeDisplayString(now, time).toString();
		String result = GJDApplication.instance.getString(R.string.format_relative_time_with_prefix, timeAgoString);
		// Returned as spanned text, so any HTML markup in the formatted string is rendered rather
		// than shown literally.
		return PackageViewUtilsKt.htmlToSpanned(result);
	}
}
