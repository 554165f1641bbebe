package app.util;

import android.widget.EditText;

/**
 * Text helpers for form fields and file names.
 */
public final class ResourceNameBuilder {

    /**
     * The field's current text as a String.
     */
    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * The parts joined in order, e.g. ("14:05", " - ", "14:30") gives "14:05 - 14:30".
     */
    public static String concat(CharSequence... parts) {
        StringBuilder builder = new StringBuilder();
        for (CharSequence part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
