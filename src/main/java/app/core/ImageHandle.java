package app.core;

import android.os.IInterface;

/**
 * A handle of an image that a binder carries.
 */
public interface ImageHandle extends IInterface {
}
