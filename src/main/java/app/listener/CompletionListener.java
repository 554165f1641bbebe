package app.listener;

/**
 * Callback called on various type of events.
 */
public interface CompletionListener {

    /**
     * Takes no arguments; callers signal completion only, never a result.
     */
    void onComplete();
}
