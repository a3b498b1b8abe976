/*
 * Defines a Binder callback for scan progress: a Stub decodes incoming transactions into the seven
 * callback methods, and a Proxy encodes calls for a remote binder. Each call writes the interface
 * token, then its arguments in a fixed order, and is sent one-way, so the caller neither waits nor
 * gets a reply. asInterface returns the local object when the binder lives in the same process and
 * otherwise wraps it in a Proxy. The write order in each Proxy method must match the read order in
 * onTransact exactly.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telteno.ufo.Infection;

public interface ScanStatusCallback extends IInterface {
    public static abstract class Stub extends Binder implements
            ScanStatusCallback {
        /**
         * Interface token written first into every call and checked by enforceInterface on
         * receipt; both ends must use the same string, or the receiving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.telteno.ufo.IScanStatusCallback";
        /**
         * Transaction codes shared by Stub and Proxy; each method has its own code, and changing a
         * code on only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_onCountUpdate = 7;
        static final int TRANSACTION_onFileDone = 3;
        static final int TRANSACTION_onFileResult = 6;
        static final int TRANSACTION_onFileStart = 4;
        static final int TRANSACTION_onInfection = 5;
        static final int TRANSACTION_onScanError = 2;
        static final int TRANSACTION_onStatus = 1;

        public Stub() {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface find it, which is how
            // asInterface skips the Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ScanStatusCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // queryLocalInterface returns null for a binder from another process, so such binders
            // get wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ScanStatusCallback))
                return (ScanStatusCallback) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Codes not listed go to Binder's default handling; INTERFACE_TRANSACTION answers with
            // the descriptor so a caller can check which interface it reached.
            switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            case TRANSACTION_onStatus:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so these reads follow the Proxy's write
                // order: the int first, then the session id.
                onStatus(data.readInt(), data.readLong());
                return true;
            case TRANSACTION_onScanError:
                data.enforceInterface(DESCRIPTOR);
                onScanError(data.readInt(), data.readLong());
                return true;
            case TRANSACTION_onFileDone:
                data.enforceInterface(DESCRIPTOR);
                onFileDone(data.readString(), data.readInt(), data.readLong());
                return true;
            case TRANSACTION_onFileStart:
                data.enforceInterface(DESCRIPTOR);
                onFileStart(data.readString(), data.readLong());
                return true;
            case TRANSACTION_onInfection:
                data.enforceInterface(DESCRIPTOR);
                Infection infection;
                // A leading int tells whether an Infection follows: nonzero means one was written
                // by writeToParcel, zero means null. The session id is read after it, matching its
                // last place on the wire.
                if (0 != data.readInt()) {
                    infection = Infection.CREATOR.createFromParcel(data);
                } else {
                    infection = null;
                }
                onInfection(infection, data.readLong());
                return true;
            case TRANSACTION_onFileResult:
                data.enforceInterface(DESCRIPTOR);
                onFileResult(data.readString(), data.readInt(), data.readLong());
                return true;
            case TRANSACTION_onCountUpdate:
                data.enforceInterface(DESCRIPTOR);
                onCountUpdate(data.readInt(), data.readInt(), data.readLong());
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        static final class Proxy implements ScanStatusCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onCountUpdate(int total, int infections, long sessionId)
                    throws RemoteException {
                // Parcel.obtain takes a parcel from a shared pool; the finally block recycles it
                // even when transact throws, and no reply parcel is needed for a one-way call.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(total);
                    data.writeInt(infections);
                    data.writeLong(sessionId);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so
                    // exceptions thrown in the receiving method are never seen here.
                    remote.transact(Stub.TRANSACTION_onCountUpdate, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFileDone(String path, int fileStatus, long sessionId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(fileStatus);
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onFileDone, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFileResult(String path, int moreResults,
                    long sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(moreResults);
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onFileResult, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onFileStart(String path, long sessionId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onFileStart, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onInfection(Infection infection, long sessionId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same null flag as decoded in onTransact: 1 followed by the Infection's own
                    // fields, or just 0 for null.
                    if (infection != null) {
                        data.writeInt(1);
                        infection.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onInfection, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onScanError(int errorCode, long sessionId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onScanError, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onStatus(int scanStatus, long sessionId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(scanStatus);
                    data.writeLong(sessionId);
                    remote.transact(Stub.TRANSACTION_onStatus, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every callback ends with a long session id, which each Proxy method writes last.
     */
    public void onCountUpdate(int total, int infections, long sessionId)
            throws RemoteException;

    public void onFileDone(String path, int fileStatus, long sessionId)
            throws RemoteException;

    public void onFileResult(String path, int moreResults, long sessionId)
            throws RemoteException;

    public void onFileStart(String path, long sessionId) throws RemoteException;

    public void onInfection(Infection infection, long sessionId)
            throws RemoteException;

    public void onScanError(int errorCode, long sessionId)
            throws RemoteException;

    public void onStatus(int scanStatus, long sessionId) throws RemoteException;
}
