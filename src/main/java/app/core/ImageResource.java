package app.core;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An image of an ad's result: its handle, its address and its scale.
 */
public interface ImageResource extends IInterface {
    ImageHandle getHandle() throws RemoteException;

    Uri getUri() throws RemoteException;

    double getScale() throws RemoteException;

    /** Turns a binder into an image: a local one as it is, a remote one through transactions. */
    abstract class Stub extends Binder implements ImageResource {
        static final String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.client.INativeAdImage";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ImageResource asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ImageResource) {
                return (ImageResource) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements ImageResource {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public ImageHandle getHandle() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION);
                final IBinder binder = reply.readStrongBinder();
                reply.recycle();
                if (binder == null) {
                    return null;
                }
                return binder instanceof ImageHandle ? (ImageHandle) binder : new ImageHandle() {
                    @Override
                    public IBinder asBinder() {
                        return binder;
                    }
                };
            }

            @Override
            public Uri getUri() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 1);
                Uri uri = reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return uri;
            }

            @Override
            public double getScale() throws RemoteException {
                Parcel reply = call(IBinder.FIRST_CALL_TRANSACTION + 2);
                double scale = reply.readDouble();
                reply.recycle();
                return scale;
            }
        }
    }
}
