package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The settings side of the scan service that BackgroundService hands out when bound. The service
 * runs in the app's own process, so the settings are written straight to UltralightSettings.
 */
public interface IRemoteSettings extends IInterface {
    void setBooleanSetting(String key, boolean value) throws RemoteException;

    void setLockTimeout(long timeout) throws RemoteException;

    abstract class Stub {
        /** The settings of the scan service behind this binder; null for any other binder. */
        public static IRemoteSettings asInterface(final IBinder binder) {
            if (ScanService.Stub.asInterface(binder) == null) {
                return null;
            }
            return new IRemoteSettings() {
                @Override
                public void setBooleanSetting(String key, boolean value) {
                    UltralightSettings.getInstance().setBoolean(key, value);
                }

                /** The scan settings here are not locked, so there is no timeout to keep. */
                @Override
                public void setLockTimeout(long timeout) {
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
