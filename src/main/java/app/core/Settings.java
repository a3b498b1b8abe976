package app.core;

import android.os.IInterface;

/**
 * The browser add-on binder interface of the browser's settings, handed out by AddonConfig.
 */
interface Settings extends IInterface {
}
