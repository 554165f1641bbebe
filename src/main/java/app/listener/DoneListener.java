package app.listener;

/**
 * Callback called when an operation is done.
 */
public interface DoneListener {

    /**
     * Signals completion without passing a result or error value.
     */
    void onDone();
}
