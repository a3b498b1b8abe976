package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The browser add-on binder interface of the browser's tab manager, which the browser hands to AddonConfig.
 */
interface Reporter extends IInterface {
    String DESCRIPTOR = "com.mimeren.browser.addons.TabManager";

    /** The local side. */
    abstract class Stub extends Binder implements Reporter {
        Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The browser's side, reached through its binder. */
        static final class Proxy implements Reporter {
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
