// Stand-in for the third-party browser's add-on SDK (no reachable registry serves it): the
// session's handler on the main thread, on which the SDK runs the session's callbacks.
package app.core;

import android.os.Handler;
import android.os.Looper;

final class MainHandler extends Handler {
    private final BrowserSession session;

    MainHandler(BrowserSession session, Looper looper) {
        super(looper);
        this.session = session;
    }

    /** Runs the task on the main thread, at once when already there. */
    final void runOnMain(Runnable task) {
        if (Looper.myLooper() == getLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
