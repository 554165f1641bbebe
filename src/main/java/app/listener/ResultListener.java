package app.listener;

/**
 * Callback for activity result.
 */
public interface ResultListener {

    /**
     * Carries the request code plus two scan result strings from one activity result.
     */
    void onResult(int requestCode, String scanResult1, String scanResult2);

}
