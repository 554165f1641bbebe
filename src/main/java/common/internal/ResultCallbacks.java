/*
 * Groups a shared no-op Marker instance with an interface that converts a Result into a value of
 * another type.
 */
package common.internal;

import com.google.android.gms.common.api.Result;

public class ResultCallbacks {
    public static final Marker NO_OP = new NoOpCallback();

    public interface Marker { }

    public interface ResultTransformer<R extends Result, T> {
        T transform(R result);
    }
}
