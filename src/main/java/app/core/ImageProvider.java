/*
 * Subclasses supply an ImageHandle through getImage. ImageInfo copies the drawable, URI and scale
 * out of an ImageResource. Each remote read is tried on its own, so a RemoteException leaves only
 * that one field at its default: a null drawable, a null uri, or a scale of 1.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

public abstract class ImageProvider {

    public abstract ImageHandle getImage();

    @KeepAnnotation
    public static final class ImageInfo {
        private ImageResource source;

        public Drawable drawable;
        public Uri uri;
        public double scale;

        public ImageInfo(ImageResource resource) {
            this();
            source = resource;
            Drawable drawable = null;
            try {
                ImageHandle handle = source.getHandle();
                if (handle != null) {
                    // The handle is unwrapped through BinderWrapper, and the result is cast
                    // straight to Drawable.
                    drawable = (Drawable) BinderWrapper.unwrap(handle);
                }
            } catch (RemoteException e) {
            }
            this.drawable = drawable;
            Uri uri = null;
            try {
                uri = source.getUri();
            } catch (RemoteException e) {
            }
            this.uri = uri;
            double scale = 1;
            try {
                scale = source.getScale();
            } catch (RemoteException e) {
            }
            this.scale = scale;
        }

        public ImageInfo() {
        }
    }

}
