/*
 * Builds a debug string of the form SimpleName{a=1, b=null} for a non-null object. add appends one
 * name=value entry per call, in call order, and returns this for chaining; toString joins the
 * entries with a comma and a space between them. A name added twice appears twice.
 */
package common.internal;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ToStringHelper {
    public final Object value;
    public final List<String> values;

    public ToStringHelper(Object forObject, ValueSink sink) {
        this.value = NotificationHelper.checkNotNull(forObject);
        this.values = new ArrayList<>();
    }

    public final ToStringHelper add(String forName, @Nullable Object value) {
        List<String> list = this.values;
        NotificationHelper.checkNotNull(forName);
        // String.valueOf renders a null value as "null" instead of failing; only the name itself
        // must be non-null.
        String valueOf = String.valueOf(value);
        StringBuilder sb = new StringBuilder(forName.length() + 1 + valueOf.length());
        sb.append(forName);
        sb.append("=");
        sb.append(valueOf);
        list.add(sb.toString());
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(100);
        // Only the simple class name is used, so an anonymous class prints an empty name before
        // the brace.
        sb.append(this.value.getClass().getSimpleName());
        sb.append('{');
        int size = this.values.size();
        for (int i = 0; i < size; i++) {
            sb.append(this.values.get(i));
            if (i < size - 1) {
                sb.append(", ");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
