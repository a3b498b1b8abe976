/*
 * Wraps an IRemoteInfoNodeLite binder as an ImageProvider, exposing name, description, version and
 * revision, with no score, token or label. Every getter forwards one call to remote and returns
 * null on RemoteException. Children and owner are captured once in the binder constructor and not
 * refreshed afterwards.
 */
package app.core;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

@KeepAnnotation
public final class RemoteInfoNodeLite extends ImageProvider {
    public ImageProvider.ImageInfo owner;
    public ArrayList children;
    private IRemoteInfoNodeLite remote;

    @Override
    final public ImageHandle getImage() {
        return getInfo();
    }

    /**
     * Each call makes a new remote call, with no caching.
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
     * A failed call and a null revision both come back as null.
     */
    final public String getRevision() {
        String result = null;
        try {
            result = remote.getRevision();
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
     * Receives the changed lite node.
     */
    public interface LiteParentListener {
        void onChanged(RemoteInfoNodeLite info);
    }

    /**
     * Keeps only IBinder children that map to a non-null ImageResource. A RemoteException while listing
     * keeps the earlier children, and owner is tried on its own.
     */
    public RemoteInfoNodeLite(IRemoteInfoNodeLite remote) {
        this();
        children = new ArrayList();
        this.remote = remote;
        try {
            // Children are wrapped in getChildren order; null or non-IBinder entries are skipped.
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

    public RemoteInfoNodeLite() {
    }
}
