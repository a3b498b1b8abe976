// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the
// add-on's toolbar icon in one browser window.
package app.core;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface IconController {
    void addListener(Callback2 listener) throws RemoteException;

    void setIcon(Bitmap icon) throws RemoteException;

    void refresh() throws RemoteException;
}
