// Stand-in for the third-party browser's add-on SDK (a vendor binder API that no reachable registry
// serves): one browser tab as the add-on sees it. Only the calls the project makes are here.
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Addon extends IInterface {
    int getTabId() throws RemoteException;

    String getCurrentUrl() throws RemoteException;

    void stop() throws RemoteException;

    void load(String url) throws RemoteException;

    void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) throws RemoteException;

    void resumeNavigation() throws RemoteException;

    void stopWithError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements Addon {
        static final String DESCRIPTOR = "com.mimeren.browser.addons.ITab";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Addon asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof Addon) {
                return (Addon) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 7) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    int tabId = getTabId();
                    reply.writeNoException();
                    reply.writeInt(tabId);
                    return true;
                case 2:
                    String url = getCurrentUrl();
                    reply.writeNoException();
                    reply.writeString(url);
                    return true;
                case 3:
                    stop();
                    break;
                case 4:
                    load(data.readString());
                    break;
                case 5:
                    loadData(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case 6:
                    resumeNavigation();
                    break;
                default:
                    stopWithError(data.readInt());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        static final class Proxy implements Addon {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getTabId() throws RemoteException {
                Parcel reply = call(1);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCurrentUrl() throws RemoteException {
                Parcel reply = call(2);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                call(3).recycle();
            }

            @Override
            public void load(String url) throws RemoteException {
                call(4, url).recycle();
            }

            @Override
            public void loadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) throws RemoteException {
                call(5, baseUrl, data, mimeType, encoding, historyUrl).recycle();
            }

            @Override
            public void resumeNavigation() throws RemoteException {
                call(6).recycle();
            }

            @Override
            public void stopWithError(int errorCode) throws RemoteException {
                call(7, errorCode).recycle();
            }
        }
    }
}
