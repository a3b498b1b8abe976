package app.core;

/**
 * Adapter that registers event listeners.
 * <b>This interface is deprecated.</b>
 */

@Deprecated
public interface ListenerRegistrar {
    /**
     * Called to set up an event listener.
     */
    void addListener(AdapterEvents.Listener adapterListener);
}
