/*
 * Binder interface to a scanning engine service, with a stub that serves calls in the service
 * process and a proxy that makes them from a client. A client turns a binder into an OrspService
 * with asInterface. Each proxy method writes the descriptor token and its arguments into a Parcel,
 * sends a numbered transaction and waits for the reply. The stub's onTransact checks the token,
 * reads the arguments in the same order, calls the abstract method and writes a no-exception
 * marker before any result. Callback interfaces travel as binders and are rebuilt as interfaces on
 * the receiving side.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OrspService extends IInterface {
    /**
     * Transaction codes are fixed per method in onTransact and the proxy, not by declaration order
     * here: queryStatus 11, startScan 4, scanPath 8, scanBuffer 1, scanHashesWithName 6,
     * scanHashes 7, getTimestamp 9, getFileSize 2, setTimeoutMillis 3, getEngineName 10,
     * getDetectionName 5, getEngineVersion 12.
     */
    int queryStatus(int query) throws RemoteException;

    int startScan(long id, String name, int flags, boolean enabled, OrspNrsCallback orspNrsCallback) throws RemoteException;

    int scanPath(String path, OrspScanCallback orspScanCallback) throws RemoteException;

    int scanBuffer(byte[] buffer, int offset, int length, int flags, OrspCallback2 orspCallback2) throws RemoteException;

    int scanHashesWithName(byte[] firstHash, byte[] secondHash, String name, String extra, OrspScanCallback orspScanCallback) throws RemoteException;

    int scanHashes(byte[] firstHash, byte[] secondHash, OrspScanCallback orspScanCallback) throws RemoteException;

    long getTimestamp() throws RemoteException;

    long getFileSize(String path) throws RemoteException;

    void setTimeoutMillis(long timeoutMillis) throws RemoteException;

    String getEngineName() throws RemoteException;

    String getDetectionName(String key) throws RemoteException;

    String getEngineVersion() throws RemoteException;

    public static abstract class OrspServiceStub extends Binder implements OrspService {
        public OrspServiceStub() {
            // Registering the descriptor makes queryLocalInterface return this object, which
            // asInterface relies on to detect a service in the same process.
            attachInterface(this, "com.telteno.spapi.IOrsp");
        }

        /**
         * Returns null for a null binder, the object itself when the binder belongs to a stub in
         * this process, and otherwise a new proxy that marshals every call through transact.
         */
        public static OrspService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.telteno.spapi.IOrsp");
            // The instanceof test sends an object registered under this descriptor but of another
            // type down the proxy path instead of failing the cast.
            if (localInterface == null || !(localInterface instanceof OrspService)) {
                return new OrspServiceProxy(iBinder);
            }
            return (OrspService) localInterface;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, unlike the proxy, which returns the remote one.
            return this;
        }

        /**
         * Dispatches on the transaction code and returns true once a known code is handled. Each
         * case must read fields in exactly the order the matching proxy method wrote them, because
         * a Parcel carries no field names and one mismatch misreads every later value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws if the token written by the caller is not this
                    // descriptor, before any argument is read.
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    // The whole array arrives, with offset and length as separate ints rather than
                    // a sliced copy; a null array written by the proxy comes back as null.
                    byte[] buffer = data.createByteArray();
                    int offset = data.readInt();
                    int length = data.readInt();
                    int scanFlags = data.readInt();
                    IBinder callbackBinder = data.readStrongBinder();
                    OrspCallback2 orspCallback;
                    // A null binder yields a null callback; a callback in this process is used
                    // directly, while a binder from another process is wrapped in a proxy that
                    // sends one-way calls.
                    if (callbackBinder == null) {
                        orspCallback = null;
                    } else {
                        IInterface localCallback = callbackBinder.queryLocalInterface("com.telteno.spapi.IOrspCallback");
                        if (localCallback == null || !(localCallback instanceof OrspCallback2)) {
                            orspCallback = new OrspCallback2.OrspCallbackStub.OrspCallbackProxy(callbackBinder);
                        } else {
                            orspCallback = (OrspCallback2) localCallback;
                        }
                    }
                    int scanBuffer = scanBuffer(buffer, offset, length, scanFlags, orspCallback);
                    // writeNoException must come first because the proxy calls readException
                    // before it reads the int result.
                    reply.writeNoException();
                    reply.writeInt(scanBuffer);
                    return true;
                case 2:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    long fileSize = getFileSize(data.readString());
                    reply.writeNoException();
                    reply.writeLong(fileSize);
                    return true;
                case 3:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    // setTimeoutMillis returns nothing, so the reply carries only the marker that
                    // the proxy's readException consumes.
                    setTimeoutMillis(data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    long nrsId = data.readLong();
                    String nrsName = data.readString();
                    int nrsFlags = data.readInt();
                    // The boolean travels as an int, and any nonzero value counts as true,
                    // matching the 1 or 0 the proxy writes.
                    boolean enabled = 0 != data.readInt();
                    IBinder nrsBinder = data.readStrongBinder();
                    OrspNrsCallback orspNrsCallback;
                    if (nrsBinder == null) {
                        orspNrsCallback = null;
                    } else {
                        // Same unwrapping as in case 1, but under the descriptor of
                        // OrspNrsCallback.
                        IInterface localNrsCallback = nrsBinder.queryLocalInterface("com.telteno.spapi.IOrspNrsCallback");
                        if (localNrsCallback == null || !(localNrsCallback instanceof OrspNrsCallback)) {
                            orspNrsCallback = new OrspNrsCallback.OrspNrsCallbackStub.OrspNrsCallbackProxy(nrsBinder);
                        } else {
                            orspNrsCallback = (OrspNrsCallback) localNrsCallback;
                        }
                    }
                    int startScan = startScan(nrsId, nrsName, nrsFlags, enabled, orspNrsCallback);
                    reply.writeNoException();
                    reply.writeInt(startScan);
                    return true;
                case 5:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    String detectionName = getDetectionName(data.readString());
                    reply.writeNoException();
                    reply.writeString(detectionName);
                    return true;
                case 6:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    // The reads are call arguments, which Java evaluates left to right, so the
                    // order still matches the proxy: first hash, second hash, name, extra, then
                    // the callback binder converted by OrspScanCallbackStub.asInterface.
                    int scanHashesWithName = scanHashesWithName(data.createByteArray(), data.createByteArray(), data.readString(), data.readString(), OrspScanCallback.OrspScanCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(scanHashesWithName);
                    return true;
                case 7:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    // Same left-to-right reading as case 6, without the two strings.
                    int scanHashes = scanHashes(data.createByteArray(), data.createByteArray(), OrspScanCallback.OrspScanCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(scanHashes);
                    return true;
                case 8:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    int scanPath = scanPath(data.readString(), OrspScanCallback.OrspScanCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(scanPath);
                    return true;
                case 9:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    // Cases 9, 10 and 12 carry nothing beyond the token and only write a result.
                    long timestamp = getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(timestamp);
                    return true;
                case 10:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    String engineName = getEngineName();
                    reply.writeNoException();
                    reply.writeString(engineName);
                    return true;
                case 11:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    int queryStatus = queryStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(queryStatus);
                    return true;
                case 12:
                    data.enforceInterface("com.telteno.spapi.IOrsp");
                    String engineVersion = getEngineVersion();
                    reply.writeNoException();
                    reply.writeString(engineVersion);
                    return true;
                case 1598968902:
                    // Interface descriptor query
                    reply.writeString("com.telteno.spapi.IOrsp");
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the transactions it defines
                    // itself.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that holds only the remote binder and turns each call into a
         * synchronous transaction.
         */
        static final class OrspServiceProxy implements OrspService {
            private IBinder remote;

            OrspServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends the full buffer plus offset, length and flags, then the callback's binder or
             * null, and blocks until the service replies with an int; offset and length are not
             * applied on this side.
             */
            @Override
            public final int scanBuffer(byte[] buffer, int offset, int length, int flags, OrspCallback2 orspCallback) throws RemoteException {
                int result;
                // Both parcels are taken from the Parcel pool and returned in the finally block,
                // whether transact throws or returns normally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeByteArray(buffer);
                    data.writeInt(offset);
                    data.writeInt(length);
                    data.writeInt(flags);
                    // Only the callback's binder crosses the process boundary; the receiving stub
                    // rebuilds an OrspCallback2 from it.
                    data.writeStrongBinder(orspCallback != null ? orspCallback.asBinder() : null);
                    // Flag 0 makes the call synchronous: transact returns only after the service's
                    // onTransact has filled the reply.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception the service reported in the reply, so
                    // the int is read only after a successful call.
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final long getFileSize(String path) throws RemoteException {
                long result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeString(path);
                    // In the stub, code 2 reads one string and replies with a long.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setTimeoutMillis(long timeoutMillis) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeLong(timeoutMillis);
                    // Even without a result, the call waits for the reply so that readException
                    // can surface a failure on the service side.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int startScan(long id, String name, int flags, boolean enabled, OrspNrsCallback orspNrsCallback) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeLong(id);
                    data.writeString(name);
                    data.writeInt(flags);
                    // true is written as 1 and false as 0, to suit the stub's nonzero test.
                    int enabledValue = 0;
                    if (enabled) {
                        enabledValue = 1;
                    }
                    data.writeInt(enabledValue);
                    data.writeStrongBinder(orspNrsCallback != null ? orspNrsCallback.asBinder() : null);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getDetectionName(String key) throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeString(key);
                    // A null key is written as a null string and read back as null by readString
                    // in the stub.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int scanHashesWithName(byte[] firstHash, byte[] secondHash, String name, String extra, OrspScanCallback orspScanCallback) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    // The hashes go before the two strings; case 6 in the stub reads in this same
                    // order, so a field added here needs the same change there.
                    data.writeByteArray(firstHash);
                    data.writeByteArray(secondHash);
                    data.writeString(name);
                    data.writeString(extra);
                    data.writeStrongBinder(orspScanCallback != null ? orspScanCallback.asBinder() : null);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int scanHashes(byte[] firstHash, byte[] secondHash, OrspScanCallback orspScanCallback) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeByteArray(firstHash);
                    data.writeByteArray(secondHash);
                    data.writeStrongBinder(orspScanCallback != null ? orspScanCallback.asBinder() : null);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int scanPath(String path, OrspScanCallback orspScanCallback) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeString(path);
                    data.writeStrongBinder(orspScanCallback != null ? orspScanCallback.asBinder() : null);
                    // Transaction 8 in the stub reads the path and then the callback binder.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final long getTimestamp() throws RemoteException {
                long result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    // Only the token is sent; the service's long answer follows the exception
                    // marker.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getEngineName() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int queryStatus(int query) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    data.writeInt(query);
                    // The query int is passed through unchanged; its meaning lies with the service
                    // implementation.
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getEngineVersion() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telteno.spapi.IOrsp");
                    // Transaction 12 is the highest code in use; a new method needs a new number
                    // on both the stub and proxy side.
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
