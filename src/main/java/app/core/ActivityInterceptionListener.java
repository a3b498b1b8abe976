/*
 * Defines a Binder callback with three notifications: a bare interception, an interception that
 * carries a string, and one that carries a TaskInfo. It uses the usual stub and proxy shape. A
 * caller gets an implementation from Stub.asInterface, which returns the local object when the
 * binder lives in this process and otherwise wraps the binder in Proxy. Proxy packs each call into
 * a Parcel tagged with the interface descriptor and a transaction code from 1 to 3. On the
 * receiving side, Stub.onTransact checks the descriptor, reads the arguments back in the same
 * order and calls the abstract methods that a subclass implements.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.activitymonitor.TaskInfo;

public interface ActivityInterceptionListener
    extends IInterface
{
    /**
     * Base class for the receiving side: a subclass implements the three callbacks, and the Binder
     * framework delivers incoming transactions to onTransact.
     */
    static abstract class Stub extends Binder
        implements ActivityInterceptionListener
    {

        /**
         * Client-side wrapper whose only state is the remote binder. Each call passes flags 0, so
         * it is not one-way and blocks until the other side has handled it.
         */
        static final class Proxy
            implements ActivityInterceptionListener
        {

            public final IBinder asBinder()
            {
                return remote;
            }

            public final void onInterception()
                throws RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.telteno.activitymonitor.IActivityInterceptionListener");
                    remote.transact(1, parcel, parcel1, 0);
                    // Rethrows here any exception the remote implementation wrote into the reply,
                    // so a remote failure reaches the caller as a local exception.
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void onPackageInterception(String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.telteno.activitymonitor.IActivityInterceptionListener");
                    parcel.writeString(s);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public final void onTaskInterception(TaskInfo taskinfo)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.telteno.activitymonitor.IActivityInterceptionListener");
                    // A leading int encodes null: 1 followed by the TaskInfo fields, or a lone 0.
                    // Case 3 of onTransact reads the same int before it decides whether to call
                    // CREATOR.
                    if(taskinfo != null)
                    {
                        parcel.writeInt(1);
                        taskinfo.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    remote.transact(3, parcel, parcel1, 0);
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
         * A null binder gives null. queryLocalInterface finds an object only when a Stub
         * constructor registered it in this process; calls then go to it directly, without any
         * marshalling.
         */
        public static ActivityInterceptionListener asInterface(IBinder ibinder)
        {
            if(ibinder == null)
            {
                return null;
            } else
            {
                IInterface iinterface = ibinder.queryLocalInterface("com.telteno.activitymonitor.IActivityInterceptionListener");
                ActivityInterceptionListener ainterceptionlistener;
                if(iinterface != null && (iinterface instanceof ActivityInterceptionListener))
                    ainterceptionlistener = (ActivityInterceptionListener)iinterface;
                else
                    ainterceptionlistener = new Proxy(ibinder);
                return ainterceptionlistener;
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes must match the Proxy: 1 is onInterception, 2 is onPackageInterception and 3 is
         * onTaskInterception. Any other code goes to Binder's default handling, and its result is
         * returned as flag.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean flag;
            flag = true;
            switch(i)
            {
            // Interface descriptor query
            case 1598968902: 
                parcel1.writeString("com.telteno.activitymonitor.IActivityInterceptionListener");
                break;

            case 1:
                // enforceInterface rejects a parcel whose leading token is not this descriptor, so
                // data written for another interface is never read as these arguments.
                parcel.enforceInterface("com.telteno.activitymonitor.IActivityInterceptionListener");
                onInterception();
                parcel1.writeNoException();
                break;

            case 2:
                parcel.enforceInterface("com.telteno.activitymonitor.IActivityInterceptionListener");
                onPackageInterception(parcel.readString());
                parcel1.writeNoException();
                break;

            case 3:
                parcel.enforceInterface("com.telteno.activitymonitor.IActivityInterceptionListener");
                if(0 != parcel.readInt())
                {
                    TaskInfo taskinfo = TaskInfo.CREATOR.createFromParcel(parcel);
                    onTaskInterception(taskinfo);
                } else
                {
                    onTaskInterception(null);
                }
                parcel1.writeNoException();
                break;

            default:
                flag = super.onTransact(i, parcel, parcel1, j);
                break;
            }
            return flag;
        }

        /**
         * Registers this object under the descriptor, which is what lets asInterface in the same
         * process return it without a Proxy.
         */
        public Stub()
        {
            attachInterface(this, "com.telteno.activitymonitor.IActivityInterceptionListener");
        }
    }


    public abstract void onInterception()
        throws RemoteException;

    public abstract void onPackageInterception(String s)
        throws RemoteException;

    public abstract void onTaskInterception(TaskInfo taskinfo)
        throws RemoteException;
}
