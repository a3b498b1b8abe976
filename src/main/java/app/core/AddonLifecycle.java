/*
 * Declares attach and detach steps for an MsAddonService, both able to throw RemoteException, plus
 * a completion callback.
 */
package app.core;

import android.os.RemoteException;

import com.telteno.ms.dolphin.MsAddonService;

public abstract interface AddonLifecycle {
  void attach(MsAddonService service) throws RemoteException;
  void detach(MsAddonService service) throws RemoteException;

  interface Callback {
    void onComplete();
  }
}
