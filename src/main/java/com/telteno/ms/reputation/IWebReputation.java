/*
 * Declares a one-way Binder entry point through which a client asks for a URL's reputation and
 * passes an IRequestCallback to receive the answer later. Proxy writes the callback binder and
 * then the URL. Stub reads them back in that order and calls queryUrl on the implementing service,
 * so the result can only come back through the callback.
 */
package com.telteno.ms.reputation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebReputation extends IInterface {
   void queryUrl(IRequestCallback callback, String url) throws RemoteException;

   public abstract static class Stub extends Binder implements IWebReputation {
      public Stub() {
         this.attachInterface(this, "com.telteno.ms.reputation.IWebReputation");
      }

      public static IWebReputation asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iIn = obj.queryLocalInterface("com.telteno.ms.reputation.IWebReputation");
            return (IWebReputation)(iIn != null && iIn instanceof IWebReputation?(IWebReputation)iIn:new IWebReputation.Stub.Proxy(obj));
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Code 1 is queryUrl; 1598968902 is the standard Binder query for the interface
         // descriptor.
         switch(code) {
         case 1:
            data.enforceInterface("com.telteno.ms.reputation.IWebReputation");
            // The callback binder is read before the URL to match the Proxy's write order;
            // asInterface turns it into a Proxy, into the local object when caller and service
            // share a process, or into null if no binder was written.
            this.queryUrl(IRequestCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
            return true;
         case 1598968902:
            reply.writeString("com.telteno.ms.reputation.IWebReputation");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IWebReputation {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public final void queryUrl(IRequestCallback cb, String url) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.telteno.ms.reputation.IWebReputation");
               // A null callback is sent as a null binder, which the receiving Stub turns back
               // into null.
               _data.writeStrongBinder(cb != null?cb.asBinder():null);
               _data.writeString(url);
               // This is a one-way transaction with no reply, so queryUrl returns as soon as
               // Binder has taken the data.
               this.mRemote.transact(1, _data, (Parcel)null, 1);
            } finally {
               _data.recycle();
            }

         }
      }
   }
}
