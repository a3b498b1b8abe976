/*
 * Accepts callback messages through the MessageCallback stub and discards them, holding only the
 * entry given to its constructor.
 */
package app.core;

@KeepAnnotation
public final class NoOpCallback extends MessageCallback.Stub {
    private final SharedTypes.DrawerHostInfo callback;

    public NoOpCallback(final SharedTypes.DrawerHostInfo entry) {
        super();
        callback = entry;
    }

    @Override
    public final void onMessage(final String target, final String data) {
    }
}
