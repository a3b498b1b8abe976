package com.telteno.ms.browserhistory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Binder interface. Stub is the service side and Proxy the caller side. Both sides must use the
 * same descriptor string, because enforceInterface rejects a call whose token differs.
 */
public interface ISafeBrowsingService extends IInterface
{
    public ArrayList getUrls() throws RemoteException;

    public void registerCallback(ISafeBrowsingServiceCallback callback) throws RemoteException;
    public void unregisterCallback(ISafeBrowsingServiceCallback callback) throws RemoteException;

    public abstract static class Stub extends Binder implements ISafeBrowsingService
    {
        private static class Proxy implements ISafeBrowsingService
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final ArrayList getUrls() throws RemoteException
            {
                // The reply is read with createStringArrayList, so the service must return a list
                // of strings, which onTransact writes with writeStringList. readException rethrows
                // a remote exception before the list is read.
                ArrayList urls;

                Parcel data = Parcel.obtain();
                Parcel result = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.telteno.ms.browserhistory.ISafeBrowsingService");
                    remote.transact(TRANSACTION_getUrls, data, result, 0);
                    result.readException();
                    urls = result.createStringArrayList();
                }
                finally
                {
                    // Both parcels are recycled even when transact throws.
                    result.recycle();
                    data.recycle();
                }

                return urls;
            }

            @Override
            public final void registerCallback(ISafeBrowsingServiceCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.telteno.ms.browserhistory.ISafeBrowsingService");
                    // A null callback is sent as a null binder. On the service side, asInterface
                    // then yields null, which is passed on to registerCallback.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterCallback(ISafeBrowsingServiceCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.telteno.ms.browserhistory.ISafeBrowsingService");
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }


        /* Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, "com.telteno.ms.browserhistory.ISafeBrowsingService");
        }

        /**
         * Cast an IBinder object into an ISafeBrowsingService interface,
         * generating a proxy if needed.
         */
        public static ISafeBrowsingService asInterface(IBinder obj)
        {
            if ((obj == null)) return null;

            IInterface iin = obj.queryLocalInterface("com.telteno.ms.browserhistory.ISafeBrowsingService");
            if ((iin != null) && (iin instanceof ISafeBrowsingService))
            {
                return (ISafeBrowsingService) iin;
            }

            return new Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean result = true;

            switch (code)
            {
                // Answers the framework's descriptor query.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.telteno.ms.browserhistory.ISafeBrowsingService");
                    break;
                }

                case TRANSACTION_getUrls:
                {
                    data.enforceInterface("com.telteno.ms.browserhistory.ISafeBrowsingService");

                    ArrayList urls = this.getUrls();
                    reply.writeNoException();

                    reply.writeStringList(urls);
                    break;
                }

                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface("com.telteno.ms.browserhistory.ISafeBrowsingService");

                    ISafeBrowsingServiceCallback callback = ISafeBrowsingServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    break;
                }

                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface("com.telteno.ms.browserhistory.ISafeBrowsingService");

                    ISafeBrowsingServiceCallback callback = ISafeBrowsingServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    break;
                }

                // Unknown codes go to Binder's default handling.
                default:
                {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }

        /**
         * Codes follow declaration order. Caller and service must agree, so inserting a method
         * shifts every later code.
         */
        static final int TRANSACTION_getUrls = FIRST_CALL_TRANSACTION      + 0;
        static final int TRANSACTION_registerCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = FIRST_CALL_TRANSACTION + 2;
    }
}
