// Stand-in for the binder interface of a native ad (Google Mobile Ads internals that no reachable
// registry serves), light form: its texts, its images and its main image.
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IRemoteInfoNodeLite extends IInterface {
    String getName() throws RemoteException;

    String getDescription() throws RemoteException;

    String getVersion() throws RemoteException;

    String getRevision() throws RemoteException;

    ImageHandle getInfo() throws RemoteException;

    /** The images, each as a binder of an ImageResource. */
    List getChildren() throws RemoteException;

    ImageResource getOwner() throws RemoteException;
}
