/*
 * Binder interface for a remote UI helper that shows, dismisses or resets a dialog. The service
 * side subclasses the nested stub, whose onTransact checks the interface token and maps
 * transaction codes 1, 2 and 3 to dismiss, reset and showDialog. The proxy wraps a remote IBinder
 * for callers and writes the same token and code into a parcel. It then rethrows any exception the
 * service wrote back.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mimeren.browser.addons.AlertDialogBuilder;

interface UiUtilService extends IInterface {

    void dismiss() throws RemoteException;

    void reset() throws RemoteException;

    void showDialog(AlertDialogBuilder dialogBuilder) throws RemoteException;

    abstract class UiUtilStub extends Binder implements UiUtilService {

        /**
         * Client side of the interface. Flags of 0 make each transact block until the remote side
         * replies.
         */
        static final class UiUtilProxy implements UiUtilService {
            private IBinder remote;

            UiUtilProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void dismiss() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // This token must match what enforceInterface checks in onTransact, or the
                    // call fails there.
                    _data.writeInterfaceToken("com.mimeren.browser.addons.UIUtil");
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows, on this thread, an exception the remote side recorded in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are recycled in finally, so a throwing
                    // transact or readException does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.mimeren.browser.addons.UIUtil");
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void showDialog(AlertDialogBuilder dialogBuilder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.mimeren.browser.addons.UIUtil");
                    // A leading int says whether a builder follows: 1 then its parcel form, 0 for
                    // null. onTransact reads that int before unparceling.
                    if (dialogBuilder != null) {
                        _data.writeInt(1);
                        dialogBuilder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public UiUtilStub() {
            // Registering under the descriptor lets a same-process caller get this object directly
            // instead of a proxy.
            attachInterface(this, "com.mimeren.browser.addons.UIUtil");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null when the sender wrote the 0 flag for a null builder.
            AlertDialogBuilder _arg0 = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.mimeren.browser.addons.UIUtil");
                    dismiss();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.mimeren.browser.addons.UIUtil");
                    reset();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.mimeren.browser.addons.UIUtil");
                    if (data.readInt() != 0) {
                        _arg0 = AlertDialogBuilder.CREATOR.createFromParcel(data);
                    }
                    showDialog(_arg0);
                    reply.writeNoException();
                    return true;
                // Equals Binder.INTERFACE_TRANSACTION, the framework's descriptor query, answered
                // without checking a token.
                case 1598968902:
                    reply.writeString("com.mimeren.browser.addons.UIUtil");
                    return true;
                // Unknown codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
