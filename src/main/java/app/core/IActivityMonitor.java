package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The remote activity monitor (ActivityMonitorService) as MonitorService drives it: it registers
 * the interception listener, starts and stops watching, switches to the accessibility monitor, and
 * turns on the three watchers (exploit protection flags, secure-browser launcher, application
 * control). Transaction codes 1 to 8 and the descriptor must match on both sides.
 */
public interface IActivityMonitor
    extends IInterface
{
    static final String DESCRIPTOR = "com.telteno.activitymonitor.IActivityMonitor";

    static abstract class ActivityMonitorStub extends Binder
        implements IActivityMonitor
    {

        static final class Proxy
            implements IActivityMonitor
        {

            public final IBinder asBinder()
            {
                return remote;
            }

            public final boolean registerListener(ActivityInterceptionListener arg)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeStrongBinder(arg != null ? arg.asBinder() : null);
                    remote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt() != 0;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final boolean unregisterListener(ActivityInterceptionListener arg)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeStrongBinder(arg != null ? arg.asBinder() : null);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt() != 0;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void startMonitor()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void stopMonitor()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final boolean switchMonitor()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    return parcel1.readInt() != 0;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void setForegroundWatcherState(int arg)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(arg);
                    remote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void setLauncherMonitor(boolean arg)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(arg ? 1 : 0);
                    remote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void setPasswordVerificationMonitor(boolean arg)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(arg ? 1 : 0);
                    remote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            private IBinder remote;

            Proxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }

        /**
         * A binder from this process yields the local object; any other binder is wrapped in a
         * Proxy, and a null binder gives null.
         */
        public static IActivityMonitor asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IActivityMonitor))
                return (IActivityMonitor)iinterface;
            return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            case 1598968902:
                parcel1.writeString(DESCRIPTOR);
                return true;

            case 1:
                parcel.enforceInterface(DESCRIPTOR);
                boolean result1 = registerListener(ActivityInterceptionListener.Stub.asInterface(parcel.readStrongBinder()));
                parcel1.writeNoException();
                parcel1.writeInt(result1 ? 1 : 0);
                break;
            case 2:
                parcel.enforceInterface(DESCRIPTOR);
                boolean result2 = unregisterListener(ActivityInterceptionListener.Stub.asInterface(parcel.readStrongBinder()));
                parcel1.writeNoException();
                parcel1.writeInt(result2 ? 1 : 0);
                break;
            case 3:
                parcel.enforceInterface(DESCRIPTOR);
                startMonitor();
                parcel1.writeNoException();
                break;
            case 4:
                parcel.enforceInterface(DESCRIPTOR);
                stopMonitor();
                parcel1.writeNoException();
                break;
            case 5:
                parcel.enforceInterface(DESCRIPTOR);
                boolean result5 = switchMonitor();
                parcel1.writeNoException();
                parcel1.writeInt(result5 ? 1 : 0);
                break;
            case 6:
                parcel.enforceInterface(DESCRIPTOR);
                setForegroundWatcherState(parcel.readInt());
                parcel1.writeNoException();
                break;
            case 7:
                parcel.enforceInterface(DESCRIPTOR);
                setLauncherMonitor(parcel.readInt() != 0);
                parcel1.writeNoException();
                break;
            case 8:
                parcel.enforceInterface(DESCRIPTOR);
                setPasswordVerificationMonitor(parcel.readInt() != 0);
                parcel1.writeNoException();
                break;

            default:
                return super.onTransact(i, parcel, parcel1, j);
            }
            return true;
        }

        public ActivityMonitorStub()
        {
            attachInterface(this, DESCRIPTOR);
        }
    }

    boolean registerListener(ActivityInterceptionListener arg)
        throws RemoteException;

    boolean unregisterListener(ActivityInterceptionListener arg)
        throws RemoteException;

    void startMonitor()
        throws RemoteException;

    void stopMonitor()
        throws RemoteException;

    boolean switchMonitor()
        throws RemoteException;

    void setForegroundWatcherState(int arg)
        throws RemoteException;

    void setLauncherMonitor(boolean arg)
        throws RemoteException;

    void setPasswordVerificationMonitor(boolean arg)
        throws RemoteException;
}
