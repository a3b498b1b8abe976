/*
 * Wraps an IRemoteInfoNode binder as an ImageProvider. Every getter forwards one call to remote
 * and returns null if it throws RemoteException, so callers cannot tell a failed call from a null
 * value. The image comes from remote.getInfo through getImage. Children and owner are read once in
 * the binder constructor and kept in public fields that later changes on the remote side do not
 * update.
 */
package app.core;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

@KeepAnnotation
public final class RemoteInfoNode extends ImageProvider {
    public ImageProvider.ImageInfo owner;
    public ArrayList children;
    private IRemoteInfoNode remote;

    @Override
    final public ImageHandle getImage() {
        return getInfo();
    }

    /**
     * Fetched anew on each call, with no caching.
     */
    final public String getName() {
        String result = null;
        try {
            result = remote.getName();
        } catch (RemoteException exception) {
        }
        return result;
    }

    final public String getDescription() {
        String result = null;
        try {
            result = remote.getDescription();
        } catch (RemoteException exception) {
        }
        return result;
    }

    final public String getVersion() {
        String result = null;
        try {
            result = remote.getVersion();
        } catch (RemoteException exception) {
        }
        return result;
    }

    /**
     * The boxed Double lets null cover both no score and a failed call.
     */
    final public Double getScore() {
        Double result = null;
        try {
            double score = remote.getScore();
            // -1 means no score
            result = score != -1 ? Double.valueOf(score) : null;
        } catch (RemoteException exception) {
        }
        return result;
    }

    final public String getToken() {
        String result = null;
        try {
            result = remote.getToken();
        } catch (RemoteException exception) {
        }
        return result;
    }

    final public String getLabel() {
        String result = null;
        try {
            result = remote.getLabel();
        } catch (RemoteException exception) {
        }
        return result;
    }

    private ImageHandle getInfo() {
        ImageHandle result = null;
        try {
            result = remote.getInfo();
        } catch (RemoteException exception) {
        }
        return result;
    }

    /**
     * Receives the node that changed.
     */
    public interface ParentListener {
        void onChanged(RemoteInfoNode info);
    }

    /**
     * Only children that are IBinders, and that asInterface turns into a non-null ImageResource, are kept.
     * A RemoteException partway through keeps the children added so far. The owner is still
     * fetched separately and stays null if that call fails.
     */
    public RemoteInfoNode(IRemoteInfoNode remote) {
        this();
        children = new ArrayList();
        this.remote = remote;
        try {
            // Each kept child is wrapped in its own ImageInfo, in the order getChildren returns
            // them.
            for (Object obj : this.remote.getChildren()) {
                ImageResource child = null;
                if (obj instanceof IBinder)
                    child = ImageResource.Stub.asInterface((IBinder) obj);
                if (child != null)
                    children.add(new ImageProvider.ImageInfo(child));
            }
        } catch (RemoteException exception) {
        }
        ImageProvider.ImageInfo ownerInfo = null;
        try {
            ImageResource ownerMeta = this.remote.getOwner();
            if (ownerMeta != null)
                ownerInfo = new ImageProvider.ImageInfo(ownerMeta);
        } catch (RemoteException exception1) {
        }
        owner = ownerInfo;
    }

    public RemoteInfoNode() {
    }
}
