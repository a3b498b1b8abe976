/*
 * Binder interface through which a client registers its IExtUpdateCallback with the update
 * service. Stub.onTransact checks the interface token, reads the caller's callback binder from the
 * parcel, wraps it through IExtUpdateCallback.Stub.asInterface and passes it to registerCallback.
 * ExtUpdateService provides that implementation.
 */
package com.telteno.ms.updater;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtUpdateManager extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IExtUpdateManager {

        public Stub() {
            // Registering the descriptor ties this stub to the token that onTransact later
            // enforces.
            attachInterface(this, "com.telteno.ms.updater.IExtUpdateManager");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, and that binder is what ExtUpdateService.onBind returns.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case (IBinder.INTERFACE_TRANSACTION): {
                    reply.writeString("com.telteno.ms.updater.IExtUpdateManager");
                    return true;
                }

                // Registration is the only call; it writes no reply.
                case (IBinder.FIRST_CALL_TRANSACTION + 0): {
                    data.enforceInterface("com.telteno.ms.updater.IExtUpdateManager");

                    // A null binder in the parcel turns into a null callback, since asInterface
                    // returns null for null.
                    registerCallback(IExtUpdateCallback.Stub.asInterface(data.readStrongBinder()));

                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation for interaction with the remote side
         */
        private static class Proxy implements IExtUpdateManager {

            Proxy() {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public final void registerCallback(IExtUpdateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.ms.updater.IExtUpdateManager");
                    // A null callback is sent as a null binder, which the stub side reads back as
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    asBinder().transact(IBinder.FIRST_CALL_TRANSACTION + 0, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void registerCallback( IExtUpdateCallback callback ) throws RemoteException;
}
