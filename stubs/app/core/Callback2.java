// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): told when
// the user taps the add-on's toolbar icon.
package app.core;

public interface Callback2 {
    void onDone();
}
