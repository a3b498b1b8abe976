package app.core;

import android.os.IInterface;

/**
 * The browser add-on binder interface of the browser's history, handed out by AddonConfig.
 */
interface History extends IInterface {
}
