package app.core;

/**
 * Interface for classes wanting to know about state changes.
 */
public interface StateListener {
    /**
     * newState carries the state after the change, not before it.
     */
    void onStateChanged(boolean newState);
}
