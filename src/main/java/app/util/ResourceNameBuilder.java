package app.util;

import android.widget.EditText;

/**
 * Text helpers for form fields.
 */
public final class ResourceNameBuilder {

    /**
     * The field's current text as a String.
     */
    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }
}
