/*
 * Preference whose title text is coloured red each time its row is bound. The four constructors
 * pass straight to Preference.
 */
package pl.fenlalia.gjd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class WarningPreference extends Preference {

	/**
	 * This form needs API 21 or later.
	 */
	@RequiresApi(api = 21)
	public WarningPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public WarningPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WarningPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WarningPreference(Context context) {
		super(context);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// Applied after super has bound the row; a layout with no TextView under
		// android.R.id.title is left unchanged.
		View view = holder.findViewById(android.R.id.title);

		if (view instanceof TextView)
			((TextView) view).setTextColor(Color.RED);
	}

}
