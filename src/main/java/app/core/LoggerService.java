/*
 * Binder interface for sending log lines (a level, a class name and a message) between processes.
 * Stub is the receiving side: its onTransact turns transaction code 1 into a call to log.
 * StubProxy is the sending side and packs the same three values into a Parcel in that order. Both
 * sides use the same interface descriptor, and the proxy's write order must match the order in
 * which the stub reads.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoggerService extends IInterface {

    public abstract class Stub extends Binder implements LoggerService {

        static final class StubProxy implements LoggerService {
            private IBinder remote;

            StubProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // app.core.LoggerService
            public final void log(int level, String clazz, String message) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.telteno.ufo.ILogger");
                    obtain.writeInt(level);
                    obtain.writeString(clazz);
                    obtain.writeString(message);
                    // Flag 1 makes the call one-way, so no reply Parcel is passed and the call
                    // returns without waiting for log to run.
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so a lookup from the same process can
            // return it directly instead of a proxy.
            attachInterface(this, "com.telteno.ufo.ILogger");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a Parcel whose leading token differs from the descriptor that the
                    // proxy writes.
                    data.enforceInterface("com.telteno.ufo.ILogger");
                    log(data.readInt(), data.readString(), data.readString());
                    return true;
                // For this code only the descriptor string is written into reply, and no log call
                // is made.
                case 1598968902:
                    reply.writeString("com.telteno.ufo.ILogger");
                    return true;
                default:
                    // Any other code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void log(int i, String str, String str2) throws RemoteException;
}
