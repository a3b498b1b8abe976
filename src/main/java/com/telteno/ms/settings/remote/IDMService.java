/*
 * Declares the binder interface for handing an XML document and a request id to the service. It
 * includes a Stub, which unpacks incoming transactions into submitXml calls on the implementation,
 * and a Proxy, which packs such calls into a parcel.
 */
package com.telteno.ms.settings.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDMService extends IInterface
{
  public abstract void submitXml(String paramString, int paramInt)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDMService
  {
    public Stub()
    {
      // Registers this object under the descriptor so in-process callers can get it back through
      // queryLocalInterface.
      attachInterface(this, "com.telteno.ms.settings.remote.IDMService");
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
        // For this code the stub writes its descriptor string into the reply and reports the
        // transaction handled.
        case 1598968902:
          reply.writeString("com.telteno.ms.settings.remote.IDMService");
          return true;

        case 1:
          // A parcel whose interface token does not match is rejected. The string and int are then
          // read in the same order the proxy writes them.
          data.enforceInterface("com.telteno.ms.settings.remote.IDMService");
          String _arg0 = data.readString();
          int _arg1 = data.readInt();
          submitXml(_arg0, _arg1);
          return true;

        default:
          // Any other code falls through to the default Binder handling.
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy
      implements IDMService
    {
      @Override
      public IBinder asBinder()
      {
        return null;
      }

      @Override
      public final void submitXml(String xmlContent, int requestId) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.telteno.ms.settings.remote.IDMService");
          _data.writeString(xmlContent);
          _data.writeInt(requestId);
          ((IBinder) null).transact(1, _data, null, 1);
        }
        finally {
          // The parcel is returned to the pool in finally, whether or not the transaction throws.
          _data.recycle();
        }
      }
    }
  }
}
