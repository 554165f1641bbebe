package common.internal;

/**
 * Callback that does nothing.
 */
public class NoOpCallback implements ResultCallbacks.Marker {
}
