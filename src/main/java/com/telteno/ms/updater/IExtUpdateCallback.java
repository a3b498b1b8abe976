/*
 * Binder interface with one one-way method, updateComplete(int), through which the update service
 * reports a final status to a client that may run in another process. Stub is the receiving side:
 * onTransact checks the interface token and unpacks the int. Proxy is the sending side: it writes
 * the same token and int and sends them with FLAG_ONEWAY, so the caller does not wait for the
 * receiver. asInterface chooses between the two.
 */
package com.telteno.ms.updater;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtUpdateCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IExtUpdateCallback {
        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object when the
            // caller is in the same process.
            attachInterface(this, "com.telteno.ms.updater.IExtUpdateCallback");
        }

        /*
        * Cast an IBinder object into a IExtUpdateCallback interface, generating a proxy if needed.
        */
        public static IExtUpdateCallback asInterface(IBinder obj) {
            // A binder from the same process yields the Stub itself, so calls are plain method
            // calls; a foreign binder is wrapped in a Proxy that marshals each call.
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface("com.telteno.ms.updater.IExtUpdateCallback");
            if (iin != null && iin instanceof IExtUpdateCallback)
                return (IExtUpdateCallback) iin;

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (IBinder.INTERFACE_TRANSACTION): {
                    // The descriptor reply lets the platform check which interface the binder
                    // implements.
                    reply.writeString("com.telteno.ms.updater.IExtUpdateCallback");
                    return true;
                }
                case (IBinder.FIRST_CALL_TRANSACTION + 0): {
                    // enforceInterface throws SecurityException when the sender's token does not
                    // match this descriptor, so updateComplete only runs for parcels written by a
                    // matching Proxy.
                    data.enforceInterface("com.telteno.ms.updater.IExtUpdateCallback");

                    updateComplete(data.readInt());

                    return true;
                }
            }
            // Codes other than the two above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation for interaction with the remote side
         */
        private static class Proxy implements IExtUpdateCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public final void updateComplete(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.ms.updater.IExtUpdateCallback");
                    data.writeInt(status);
                    // With FLAG_ONEWAY no reply parcel is needed, so null is passed and nothing is
                    // read back.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 0, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The pooled parcel is recycled even when transact throws.
                    data.recycle();
                }
            }
        }
    }

    void updateComplete(int status) throws RemoteException;
}
