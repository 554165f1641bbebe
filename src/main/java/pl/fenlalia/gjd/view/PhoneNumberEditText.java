/*
 * Phone-number text field that limits input to 11 characters and groups digits through a
 * DigitGroupingWatcher. getRawText returns the entered value with spaces removed.
 */
package pl.fenlalia.gjd.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.analytics.DigitGroupingWatcher;

/**
 * @description - customowa funkcjonalność dla pola TextInput podającego numer telefonu
 */
public class PhoneNumberEditText extends TextInputEditText {

    public DigitGroupingWatcher textWatcher;

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setInputType(InputType.TYPE_CLASS_PHONE);
        // The limit counts every character in the field, spaces included.
        this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        this.addTextChangedListener(textWatcher = new DigitGroupingWatcher(this, 3));

        // Only on the first focus, the cursor moves to the end of any text; the listener then
        // removes itself.
        this.setOnFocusChangeListener((v, hasFocus) -> {
	        if (hasFocus) {
		        setOnFocusChangeListener(null);
		        if (getText() != null) {
			        setSelection(getText().length());
		        }
	        }
        });
    }

    /**
     * Example: "123 456 789" gives "123456789"; null text gives null.
     */
    public String getRawText() {
        CharSequence value = this.getText();
        return value != null
            ? value.toString()
                    .replace(" ", "")
                    .trim()
            : null;
    }

}
