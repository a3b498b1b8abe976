package app.core;

/**
 * Marks extras that are handed on to the ad network's listener.
 */
public interface AdExtrasListener {
}
