/*
 * Binder callback through which a remote side delivers an array of OrspTuple results. The abstract
 * stub unpacks incoming transaction 1 and calls onResults on a local implementation. The proxy
 * packs the array for a remote binder and sends it without waiting for a reply. Both sides must
 * use the same descriptor token and typed-array layout.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.spapi.OrspTuple;

public interface OrspCallback2 extends IInterface {
    void onResults(OrspTuple[] tuples) throws RemoteException;

    static abstract class OrspCallbackStub extends Binder implements OrspCallback2 {
        public OrspCallbackStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, so a caller in the same process can use it directly without a parcel round
            // trip.
            attachInterface(this, "com.telteno.spapi.IOrspCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.telteno.spapi.IOrspCallback");
                    // createTypedArray reads the length and then each element through CREATOR,
                    // mirroring writeTypedArray in the proxy; no reply is written, matching the
                    // one-way send.
                    onResults(data.createTypedArray(OrspTuple.CREATOR));
                    return true;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.telteno.spapi.IOrspCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class OrspCallbackProxy implements OrspCallback2 {
            private IBinder remote;

            OrspCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onResults(OrspTuple[] tuples) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrspCallback");
                    data.writeTypedArray(tuples, 0);
                    // One-way call, no reply expected
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
