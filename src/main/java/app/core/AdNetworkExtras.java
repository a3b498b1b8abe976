package app.core;

/**
 * Marks the extras of an ad network; its class name keys them in a request's network extras.
 */
public interface AdNetworkExtras {
}
