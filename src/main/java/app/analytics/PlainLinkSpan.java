package app.analytics;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * URL span drawn without an underline; the other link styling comes from URLSpan.
 */
public class PlainLinkSpan extends URLSpan {
	public PlainLinkSpan(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}

	/**
	 * Each URLSpan is swapped for one with the same URL and range. Work is done on a copy, and the
	 * result is then set back on the view.
	 */
	public static void replaceUrlSpans(TextView tv) {
		SpannableString str = new SpannableString(tv.getText());
		URLSpan[] spans = str.getSpans(0, str.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = str.getSpanStart(span);
			int end = str.getSpanEnd(span);
			str.removeSpan(span);
			str.setSpan(new PlainLinkSpan(span.getURL()), start, end, 0);
		}
		tv.setText(str);
	}
}
