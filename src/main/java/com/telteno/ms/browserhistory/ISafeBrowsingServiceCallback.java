package com.telteno.ms.browserhistory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress callback sent from the service to a registered client.
 */
public interface ISafeBrowsingServiceCallback extends IInterface
{

    public void onProgress(int urlCount, int progress) throws RemoteException;


    public abstract static class Stub extends Binder implements ISafeBrowsingServiceCallback
    {
        private static class Proxy implements ISafeBrowsingServiceCallback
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
            public final void onProgress(int urlCount, int progress) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback");
                    data.writeInt(urlCount);
                    data.writeInt(progress);
                    // FLAG_ONEWAY returns without waiting and with no reply parcel. Exceptions in
                    // the receiver are never reported back to the caller.
                    remote.transact(TRANSACTION_onProgress, data, null, FLAG_ONEWAY);
                }
                finally
                {
                    data.recycle();
                }
            }
        }


        /* Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, "com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback");
        }

        /**
         * Cast an IBinder object into an ISafeBrowsingServiceCallback interface,
         * generating a proxy if needed.
         */
        public static ISafeBrowsingServiceCallback asInterface(IBinder obj)
        {
            if ((obj == null)) return null;

            IInterface iin = obj.queryLocalInterface("com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback");
            if ((iin != null) && (iin instanceof ISafeBrowsingServiceCallback))
            {
                return (ISafeBrowsingServiceCallback) iin;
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
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback");
                    break;
                }

                case TRANSACTION_onProgress:
                {
                    data.enforceInterface("com.telteno.ms.browserhistory.ISafeBrowsingServiceCallback");
                    // Java evaluates arguments left to right, so urlCount and progress are read in
                    // the order the proxy wrote them. No reply is written for a one-way call.
                    this.onProgress(data.readInt(), data.readInt());
                    break;
                }

                default:
                {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }

        /**
         * Must stay equal on both sides of the call.
         */
        static final int TRANSACTION_onProgress = FIRST_CALL_TRANSACTION + 0;
    }
}
