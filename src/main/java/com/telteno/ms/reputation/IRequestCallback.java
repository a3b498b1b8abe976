/*
 * Defines a one-way Binder callback that delivers a single RequestResponse across processes. Stub
 * is implemented by the receiving side and turns incoming transactions into onResponse calls.
 * Proxy, which asInterface hands out for a remote binder, packs the response into a Parcel and
 * sends it without waiting for a reply. Both sides must agree on transaction code 1 and on the
 * null marker written before the response.
 */
package com.telteno.ms.reputation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRequestCallback extends IInterface {
   void onResponse(RequestResponse response) throws RemoteException;

   public abstract static class Stub extends Binder implements IRequestCallback {
      public Stub() {
         this.attachInterface(this, "com.telteno.ms.reputation.IRequestCallback");
      }

      /**
       * Returns the local object itself when the binder lives in this process, so calls skip
       * parceling; otherwise it wraps the binder in a Proxy. A null binder yields null.
       */
      public static IRequestCallback asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iIn = obj.queryLocalInterface("com.telteno.ms.reputation.IRequestCallback");
            return (IRequestCallback)(iIn != null && iIn instanceof IRequestCallback?(IRequestCallback)iIn:new IRequestCallback.Stub.Proxy(obj));
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Code 1 is onResponse; 1598968902 is the standard Binder query for the interface
         // descriptor.
         switch(code) {
         case 1:
            data.enforceInterface("com.telteno.ms.reputation.IRequestCallback");
            RequestResponse _arg0;
            // The leading int is the presence marker written by Proxy.onResponse: 0 means a null
            // response, and anything else means a RequestResponse follows.
            if(0 != data.readInt()) {
               _arg0 = (RequestResponse)RequestResponse.CREATOR.createFromParcel(data);
            } else {
               _arg0 = null;
            }

            this.onResponse(_arg0);
            return true;
         case 1598968902:
            reply.writeString("com.telteno.ms.reputation.IRequestCallback");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IRequestCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public final void onResponse(RequestResponse response) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.telteno.ms.reputation.IRequestCallback");
               if(response != null) {
                  _data.writeInt(1);
                  response.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the receiver and
               // no reply Parcel is needed; a RemoteException still propagates after the finally
               // block recycles the Parcel.
               this.mRemote.transact(1, _data, (Parcel)null, 1);
            } finally {
               _data.recycle();
            }

         }
      }
   }
}
