package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the scan service reports a removal run: the number of items,
 * each item's status (1 removed, 2 uninstall requested, 3 failed, 4 failed for want of a storage
 * grant) and the end of the run.
 */
public interface RemovalListener extends IInterface {
    public static abstract class Stub extends Binder implements RemovalListener {
        private static final String DESCRIPTOR = "com.telteno.ufo.IRemovalListener";
        static final int TRANSACTION_onCount = 1;
        static final int TRANSACTION_onFileStatus = 2;
        static final int TRANSACTION_onChanged = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemovalListener asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof RemovalListener))
                return (RemovalListener) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            case TRANSACTION_onCount:
                data.enforceInterface(DESCRIPTOR);
                onCount(data.readInt());
                return true;
            case TRANSACTION_onFileStatus:
                data.enforceInterface(DESCRIPTOR);
                onFileStatus(data.readString(), data.readInt());
                return true;
            case TRANSACTION_onChanged:
                data.enforceInterface(DESCRIPTOR);
                onChanged();
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /** Every call is one-way, like those of ScanStatusCallback. */
        static final class Proxy implements RemovalListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onCount(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    remote.transact(Stub.TRANSACTION_onCount, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFileStatus(String path, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(status);
                    remote.transact(Stub.TRANSACTION_onFileStatus, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_onChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * The screen's side of a removal run, under the names it uses: the run started with a count,
     * an item's result, the run finished.
     */
    public static abstract class Callback extends Stub {
        public abstract void onStarted(int count);

        public abstract void onResult(String path, int status);

        public abstract void onFinished();

        @Override
        public final void onCount(int count) {
            onStarted(count);
        }

        @Override
        public final void onFileStatus(String path, int status) {
            onResult(path, status);
        }

        @Override
        public final void onChanged() {
            onFinished();
        }
    }

    public void onCount(int count) throws RemoteException;

    public void onFileStatus(String path, int status) throws RemoteException;

    public void onChanged() throws RemoteException;
}
