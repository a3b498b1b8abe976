package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ad service's callback for app messages: a target and its data.
 */
public interface MessageCallback extends IInterface {
    String DESCRIPTOR = "app.core.MessageCallback";
    int TRANSACTION_ON_MESSAGE = IBinder.FIRST_CALL_TRANSACTION;

    void onMessage(String target, String data) throws RemoteException;

    /** The local side: a binder that hands each incoming message to onMessage. */
    abstract class Stub extends Binder implements MessageCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_MESSAGE) {
                data.enforceInterface(DESCRIPTOR);
                onMessage(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
