/*
 * Callbacks fired when an overlay starts and stops.
 */
package app.core;

public interface OverlayLifecycleListener {
    void onStart();

    void onStop();
}
