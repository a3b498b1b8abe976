package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.spapi.OrspTuple;

/**
 * Callback for the file-scan calls of OrspService. LorspClient answers those calls with 6
 * (unsupported), so nothing is delivered through it there.
 */
public interface OrspScanCallback extends IInterface {
    void onResults(OrspTuple[] tuples) throws RemoteException;

    public static abstract class OrspScanCallbackStub extends Binder implements OrspScanCallback {
        public OrspScanCallbackStub() {
            attachInterface(this, "com.telteno.spapi.IOrspScanCallback");
        }

        public static OrspScanCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.telteno.spapi.IOrspScanCallback");
            if (localInterface == null || !(localInterface instanceof OrspScanCallback)) {
                return new OrspScanCallbackProxy(iBinder);
            }
            return (OrspScanCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.telteno.spapi.IOrspScanCallback");
                    onResults(data.createTypedArray(OrspTuple.CREATOR));
                    return true;
                case 1598968902:
                    reply.writeString("com.telteno.spapi.IOrspScanCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class OrspScanCallbackProxy implements OrspScanCallback {
            private IBinder remote;

            OrspScanCallbackProxy(IBinder iBinder) {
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
                    data.writeInterfaceToken("com.telteno.spapi.IOrspScanCallback");
                    data.writeTypedArray(tuples, 0);
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
