package app.listener;

/**
 * Callback called on delete request.
 */
public interface DeleteListener {

    /**
     * Only the id of the item to delete is passed.
     */
    void onDeleteRequested(long id);
}
