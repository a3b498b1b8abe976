// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the state of
// an add-on's toolbar icon as the host browser reads it over binder.
package app.core;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ViewState extends IInterface {
    /** Whether the add-on is on. */
    boolean isFlagSet();

    /** Asks the add-on to redraw its icon. */
    void refreshSource();

    Bitmap getImage();

    abstract class ViewStateBase extends Binder implements ViewState {
        private static final String DESCRIPTOR = "com.mimeren.browser.addons.IIconState";

        public ViewStateBase() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
