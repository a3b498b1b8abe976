package app.core;

/**
 * Adapter that unregisters event listeners.
 * 
 * <b>This interface is deprecated.</b>
 */

@Deprecated
public interface ListenerRemover {
    /**
     * Called to remove an event listener.
     */
    void removeListener(AdapterEvents.Listener adapterListener);
}
