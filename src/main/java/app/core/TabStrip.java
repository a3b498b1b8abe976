package app.core;

import android.content.Context;
import android.widget.ListView;

/**
 * The quick controls' list of tabs; it tells its adapter which tab is selected.
 */
final class TabStrip extends ListView {
    private Listener listener;

    /** Told which position is selected. */
    interface Listener {
        void setSelectedIndex(int index);
    }

    TabStrip(Context context) {
        super(context);
    }

    final void setListener(Listener listener) {
        this.listener = listener;
    }

    final void selectTab(int index) {
        if (listener != null) {
            listener.setSelectedIndex(index);
        }
        setSelection(Math.max(index, 0));
    }
}
