/*
 * Clears the error state of a TextInputLayout as soon as the user edits the watched field; the
 * before-change and after-change callbacks do nothing.
 */
package app.analytics;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorClearingTextWatcher implements TextWatcher {
	public TextInputLayout layout;

	public ErrorClearingTextWatcher(TextInputLayout layout) {
		this.layout = layout;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs on every text change, so an error shown after validation disappears with the
		// user's first edit.
		layout.setErrorEnabled(false);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
