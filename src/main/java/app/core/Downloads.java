package app.core;

import android.os.IInterface;

/**
 * The browser add-on binder interface of the browser's downloads, handed out by AddonConfig.
 */
interface Downloads extends IInterface {
}
