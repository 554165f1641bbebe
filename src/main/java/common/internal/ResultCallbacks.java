package common.internal;

public class ResultCallbacks {
    /**
     * Shared no-op instance; Marker declares no methods, so it only tags callbacks.
     */
    public static final Marker NO_OP = new NoOpCallback();

    public interface Marker { }

    public interface ResultTransformer<R extends j.c.a.c.f.l.h_2, T> {
        T transform(R result);
    }
}
