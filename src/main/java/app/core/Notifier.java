package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The browser add-on binder interface of the browser's utilities, which the browser hands to AddonConfig.
 */
interface Notifier extends IInterface {
    String DESCRIPTOR = "com.mimeren.browser.addons.BrowserUtil";

    /** The local side. */
    abstract class Stub extends Binder implements Notifier {
        Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The browser's side, reached through its binder. */
        static final class Proxy implements Notifier {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
