package app.core;

import android.os.IInterface;

/**
 * The configuration binder that a result or an add-on hands out.
 */
public interface Config extends IInterface {
}
