package app.ui;

/**
 * A supplier of values; PackageViewUtilsKt.wrap hands one through unchanged.
 */
public interface Source<T> {
}
