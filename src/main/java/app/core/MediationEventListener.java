package app.core;

/**
 * Told of a custom-event adapter's events.
 */
public interface MediationEventListener {
}
