// Stand-in for the web engine's network-state hook (an internal of the embedded engine, which no
// reachable registry serves). The system web view follows connectivity by itself; this keeps the
// time of the last change that the browser reported.
package app.core;

final class NetworkUtils {
    private static volatile long lastChange;

    private NetworkUtils() {
    }

    static void onConnectivityChanged() {
        lastChange = System.currentTimeMillis();
    }

    static long getLastChange() {
        return lastChange;
    }
}
