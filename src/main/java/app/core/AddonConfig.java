/*
 * Declares a binder interface for exchanging services with an add-on. Getters hand out service
 * objects, setters receive callback services, and further calls carry a version number, a flags
 * integer and a reset. Stub is the receiving side: onTransact reads the transaction code, checks
 * the interface token in the incoming parcel, calls the matching abstract method and writes any
 * result into the reply. Services travel as strong binders, so each end sees either the local
 * object or a proxy to the remote one. Subclasses of Stub supply the actual behaviour.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

interface AddonConfig extends IInterface {
   int getVersion();

   MediaStateAdapter getTabs();

   ListenerForwarder getBookmarks();

   History getHistory();

   Downloads getDownloads();

   Config getConfig();

   Settings getSettings();

   void setUiUtil(UiUtilService uiUtil);

   void setTabManager(Reporter tabManager);

   void setBrowserUtil(Notifier browserUtil);

   void setFlags(int flags);

   void clearState();

   /**
    * Concrete services extend this and implement the interface methods. Construction registers the
    * object under the interface descriptor, so queryLocalInterface on it returns the object itself
    * within the same process.
    */
   public abstract static class Stub extends Binder implements AddonConfig {
      Stub() {
         this.attachInterface(this, "com.mimeren.browser.addons.IAddonConfig");
      }

      @Override
      public IBinder asBinder() {
         // The stub is its own binder, so the object can be written into a parcel directly.
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
            case 1:
               // enforceInterface throws if the caller wrote a different interface token, so a
               // mismatched client is rejected before any method runs.
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               int version = this.getVersion();
               reply.writeNoException();
               reply.writeInt(version);
               break;
            case 2:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               MediaStateAdapter tabs = this.getTabs();
               reply.writeNoException();
               // The getter must not return null, because asBinder is called on the result without
               // a check; the same holds for cases 3 to 7.
               reply.writeStrongBinder(tabs.asBinder());
               break;
            case 3:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               ListenerForwarder bookmarks = this.getBookmarks();
               reply.writeNoException();
               reply.writeStrongBinder(bookmarks.asBinder());
               break;
            case 4:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               History history = this.getHistory();
               reply.writeNoException();
               reply.writeStrongBinder(history.asBinder());
               break;
            case 5:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               Downloads downloads = this.getDownloads();
               reply.writeNoException();
               reply.writeStrongBinder(downloads.asBinder());
               break;
            case 6:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               Config config = this.getConfig();
               reply.writeNoException();
               reply.writeStrongBinder(config.asBinder());
               break;
            case 7:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               Settings settings = this.getSettings();
               reply.writeNoException();
               reply.writeStrongBinder(settings.asBinder());
               break;
            case 8: {
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               IBinder binder = data.readStrongBinder();
               UiUtilService uiUtil;
               // A null binder becomes a null argument to setUiUtil rather than an error.
               if(binder == null) {
                  uiUtil = null;
               } else {
                  // Use the local object when in-process, otherwise wrap the remote binder
                  IInterface iin = binder.queryLocalInterface("com.mimeren.browser.addons.UIUtil");
                  uiUtil = iin != null && iin instanceof UiUtilService ? (UiUtilService)iin : new UiUtilService.UiUtilStub.UiUtilProxy(binder);
               }

               this.setUiUtil(uiUtil);
               reply.writeNoException();
               break;
            }
            case 9: {
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               IBinder binder = data.readStrongBinder();
               Reporter tabManager;
               if(binder == null) {
                  tabManager = null;
               } else {
                  IInterface iin = binder.queryLocalInterface("com.mimeren.browser.addons.TabManager");
                  tabManager = iin != null && iin instanceof Reporter ? (Reporter)iin : new Reporter.Stub.Proxy(binder);
               }

               this.setTabManager(tabManager);
               reply.writeNoException();
               break;
            }
            case 10: {
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               IBinder binder = data.readStrongBinder();
               Notifier browserUtil;
               if(binder == null) {
                  browserUtil = null;
               } else {
                  IInterface iin = binder.queryLocalInterface("com.mimeren.browser.addons.BrowserUtil");
                  browserUtil = iin != null && iin instanceof Notifier ? (Notifier)iin : new Notifier.Stub.Proxy(binder);
               }

               this.setBrowserUtil(browserUtil);
               reply.writeNoException();
               break;
            }
            case 11:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               // The flags value is read as a raw int and passed on without checks.
               this.setFlags(data.readInt());
               reply.writeNoException();
               break;
            case 12:
               data.enforceInterface("com.mimeren.browser.addons.IAddonConfig");
               this.clearState();
               reply.writeNoException();
               break;
            // This code is answered with the descriptor alone, without enforceInterface, so any
            // caller can learn which interface this binder implements.
            case 1598968902:
               reply.writeString("com.mimeren.browser.addons.IAddonConfig");
               break;
            default:
               return super.onTransact(code, data, reply, flags);
         }

         return true;
      }
   }
}
