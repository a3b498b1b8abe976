// Stand-in for the support library's list fragment internals (the part that gives its list the
// focus once the list is shown; no registry serves these as classes).
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

final class FocusHost {
    final ListView listView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FocusHost(ListView listView) {
        this.listView = listView;
    }

    /** Gives the list the focus once the current layout pass is over. */
    final void requestFocus() {
        handler.post(new FocusAvailableRunnable(this));
    }
}
