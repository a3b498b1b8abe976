/*
 * Defines a two-method Binder callback interface in the standard AIDL shape, used to deliver
 * progress updates and a final result across processes. Stub is the receiving side: onTransact
 * unpacks incoming parcels and calls the implementor's onResult or onProgress. asInterface returns
 * the local object when caller and implementor share a process; otherwise it wraps the binder in
 * Proxy, which writes the token and arguments and sends them. Both sides must agree on the
 * descriptor string, the transaction codes (1 for onResult, 2 for onProgress) and the argument
 * order.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DnsCheckStatusCallback extends IInterface
{
    void onProgress(int np, int result, long domain) throws RemoteException;
    
    void onResult(long p0) throws RemoteException;
    
    public abstract static class Stub extends Binder implements DnsCheckStatusCallback
    {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself, which asInterface relies on to skip the Proxy for in-process calls.
            this.attachInterface((IInterface)this, "com.telteno.ufo.IDNSCheckStatusCallback");
        }
        
        public static DnsCheckStatusCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.telteno.ufo.IDNSCheckStatusCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof DnsCheckStatusCallback) {
                return (DnsCheckStatusCallback)queryLocalInterface;
            }
            return new Proxy(binder);
        }
        
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                case 1598968902: {
                    // Answers the framework's descriptor query by writing the interface string
                    // into the reply.
                    parcel2.writeString("com.telteno.ufo.IDNSCheckStatusCallback");
                    return true;
                }
                case 1: {
                    // enforceInterface rejects a parcel whose token is not this descriptor, so
                    // Proxy and Stub must use the same string.
                    parcel.enforceInterface("com.telteno.ufo.IDNSCheckStatusCallback");
                    this.onResult(parcel.readLong());
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.telteno.ufo.IDNSCheckStatusCallback");
                    // Arguments are read in the order Proxy.onProgress writes them: int, int, then
                    // long.
                    this.onProgress(parcel.readInt(), parcel.readInt(), parcel.readLong());
                    return true;
                }
            }
        }
        
        static final class Proxy implements DnsCheckStatusCallback
        {
            private IBinder remote;
            
            Proxy(final IBinder remote) {
                this.remote = remote;
            }
            
            public final IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public final void onProgress(final int n, final int n2, final long n3) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.telteno.ufo.IDNSCheckStatusCallback");
                    obtain.writeInt(n);
                    obtain.writeInt(n2);
                    obtain.writeLong(n3);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the
                    // receiver, which is why no reply parcel is passed.
                    this.remote.transact(2, obtain, null, 1);
                }
                finally {
                    // The parcel goes back to the pool even when transact throws.
                    obtain.recycle();
                }
            }
            
            @Override
            public final void onResult(final long n) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.telteno.ufo.IDNSCheckStatusCallback");
                    obtain.writeLong(n);
                    this.remote.transact(1, obtain, null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }
        }
    }
}
