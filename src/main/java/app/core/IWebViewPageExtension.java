/*
 * Declares a Binder interface for browser add-on page events, and a Stub that unpacks incoming
 * transactions and calls the matching method. Each transaction code maps to one method. The stub
 * first checks the interface token, then reads the arguments in the order the sender wrote them,
 * and finally writes a no-exception reply.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

abstract interface IWebViewPageExtension
  extends IInterface
{
  public abstract void onPageCommit(Addon paramAddon, String paramString);
  
  public abstract boolean isEnabled();
  
  public abstract void onPageLoadFinished();
  
  public abstract void onPageLoadStarted();
  
  public static abstract class Stub
    extends Binder
    implements IWebViewPageExtension
  {
    public Stub()
    {
      attachInterface(this, "com.mimeren.browser.addons.IWebViewPageExtension");
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // Codes 2 to 4 still read every argument from the parcel, including those not passed on, so
      // the read order matches what the caller wrote.
      switch (paramInt1)
      {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // Answers a descriptor query by writing the interface name, without checking an interface
      // token.
      case 1598968902: 
        paramParcel2.writeString("com.mimeren.browser.addons.IWebViewPageExtension");
        return true;
      case 1: 
        // enforceInterface throws SecurityException if the caller's token differs from this
        // descriptor, before any argument is read.
        paramParcel1.enforceInterface("com.mimeren.browser.addons.IWebViewPageExtension");
        onPageCommit(Addon.Stub.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readString());
        paramParcel2.writeNoException();
        return true;
      case 2: 
        paramParcel1.enforceInterface("com.mimeren.browser.addons.IWebViewPageExtension");
        Addon.Stub.asInterface(paramParcel1.readStrongBinder());
        paramParcel1.readString();
        onPageLoadStarted();
        paramParcel2.writeNoException();
        return true;
      case 3: 
        paramParcel1.enforceInterface("com.mimeren.browser.addons.IWebViewPageExtension");
        Addon.Stub.asInterface(paramParcel1.readStrongBinder());
        paramParcel1.readString();
        onPageLoadFinished();
        paramParcel2.writeNoException();
        return true;
      case 4: 
        paramParcel1.enforceInterface("com.mimeren.browser.addons.IWebViewPageExtension");
        Addon.Stub.asInterface(paramParcel1.readStrongBinder());
        IBinder localIBinder = paramParcel1.readStrongBinder();
        // A null binder skips the lookup; otherwise a local handler object is looked up first, and
        // a proxy is built only when none matches.
        if (localIBinder != null)
        {
          IInterface localIInterface = localIBinder.queryLocalInterface("com.mimeren.browser.addons.IHttpAuthHandler");
          if ((localIInterface == null) || (!(localIInterface instanceof IHttpAuthHandler))) {
            new IHttpAuthHandler.Stub.Proxy(localIBinder);
          }
        }
        paramParcel1.readString();
        paramParcel1.readString();
        isEnabled();
        paramParcel2.writeNoException();
        paramParcel2.writeInt(0);
        return true;
      }
    }
  }
}
