package app.listener;

/**
 * Callback called on close.
 */
public interface CloseListener {

    /**
     * Called without arguments when the close happens.
     */
    void onClose();
}
