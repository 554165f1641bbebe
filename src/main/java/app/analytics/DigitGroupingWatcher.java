/*
 * Rewrites an EditText's content after every edit so that it holds only digits, with a space
 * between each group of groupSize digits.
 */
package app.analytics;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class DigitGroupingWatcher implements TextWatcher {
    public EditText editText;
    public int groupSize;

    public DigitGroupingWatcher(EditText editText, int groupSize) {
        this.editText = editText;
        this.groupSize = groupSize;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The listener is detached while the text is rewritten, because clear and append would
            // otherwise call afterTextChanged again recursively.
            editText.removeTextChangedListener(this);

            String str = s.toString();
            s.clear();
            int count = 0;
            StringBuilder buffer = new StringBuilder();

            // Every non-digit character, including spaces added earlier, is dropped, and the
            // grouping is rebuilt from scratch.
            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i))) {
                    // groupSize must be above zero, because the modulo runs even for the first
                    // digit. With a groupSize of 4, "123456789" becomes "1234 5678 9".
                    if (count % groupSize == 0 && count > 0) {
                        buffer.append(" ");
                    }

                    buffer.append(str.charAt(i));
                    count++;
                }
            }

            s.append(buffer.toString());
            editText.addTextChangedListener(this);
        } catch (Exception ignore) {}
    }
}
