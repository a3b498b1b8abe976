// Stand-in for the platform's hidden mount service interface (a device service, not rebuilt):
// only the members MountPoint calls. A binder that offers this interface locally is used as it
// is; any other binder gives no service, and MountPoint then reports volumes as removed.
package android.os.storage;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMountService extends IInterface {
    String getVolumeState(String mountPoint) throws RemoteException;

    int formatVolume(String mountPoint) throws RemoteException;

    abstract class Stub {
        static final String DESCRIPTOR = "IMountService";

        public static IMountService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMountService ? (IMountService) local : null;
        }
    }
}
