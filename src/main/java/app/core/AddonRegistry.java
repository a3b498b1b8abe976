/*
 * Declares lookup of an Addon by int id and attach or detach of an MsAddonService, all throwing
 * RemoteException, plus a result callback.
 */
package app.core;

import android.os.RemoteException;

import com.telteno.ms.dolphin.MsAddonService;

public interface AddonRegistry {
  Addon getAddon(int id) throws RemoteException;
  void attach(MsAddonService addon) throws RemoteException;
  void detach(MsAddonService addon) throws RemoteException;

  public static interface AddonCallback {
    void onResult(Addon addon, String message);

  }
}
