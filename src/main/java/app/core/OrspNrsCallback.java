package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.spapi.OrspNrsTuple;

/**
 * Callback through which one URL-rating answer is delivered. OrspService's case 4 resolves
 * callbacks by the descriptor used below.
 */
public interface OrspNrsCallback extends IInterface {
    void QueryNrsResponseReceived(OrspNrsTuple tuple, String[] response) throws RemoteException;

    public static abstract class OrspNrsCallbackStub extends Binder implements OrspNrsCallback {
        public OrspNrsCallbackStub() {
            attachInterface(this, "com.telteno.spapi.IOrspNrsCallback");
        }

        public static OrspNrsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.telteno.spapi.IOrspNrsCallback");
            if (localInterface == null || !(localInterface instanceof OrspNrsCallback)) {
                return new OrspNrsCallbackProxy(iBinder);
            }
            return (OrspNrsCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.telteno.spapi.IOrspNrsCallback");
                    // A 0 marker stands for a null tuple; the proxy writes 1 before a present one.
                    OrspNrsTuple tuple = null;
                    if (data.readInt() != 0) {
                        tuple = OrspNrsTuple.CREATOR.createFromParcel(data);
                    }
                    QueryNrsResponseReceived(tuple, data.createStringArray());
                    return true;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.telteno.spapi.IOrspNrsCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Forwards the answer to a callback that lives in another process, one-way.
         */
        static final class OrspNrsCallbackProxy implements OrspNrsCallback {
            private IBinder remote;

            OrspNrsCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void QueryNrsResponseReceived(OrspNrsTuple tuple, String[] response) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrspNrsCallback");
                    if (tuple != null) {
                        data.writeInt(1);
                        tuple.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStringArray(response);
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
