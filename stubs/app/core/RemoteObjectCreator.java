// Stand-in for Google Mobile Ads' remote-object creator base (Play services internals that no
// reachable registry serves): it names the class that Play services would create remotely and
// turns the binder of that object into its interface.
package app.core;

import android.os.IBinder;
import android.os.IInterface;

public abstract class RemoteObjectCreator {
    protected final String remoteClassName;

    protected RemoteObjectCreator(String remoteClassName) {
        this.remoteClassName = remoteClassName;
    }

    protected abstract IInterface asInterface(IBinder binder);
}
