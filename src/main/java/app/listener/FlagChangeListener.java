package app.listener;

/**
 * Callback called on flag change.
 */
public interface FlagChangeListener {

    /**
     * flagValue is boxed, so implementations should allow for a null value.
     */
    void onFlagChanged(String flagName, Boolean flagValue);

}
