// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the host
// browser's HTTP authentication request, as handed to a page extension.
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public interface IHttpAuthHandler extends IInterface {

    abstract class Stub extends android.os.Binder implements IHttpAuthHandler {
        static final class Proxy implements IHttpAuthHandler {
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
