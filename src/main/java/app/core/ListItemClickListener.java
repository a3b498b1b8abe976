/*
 * Forwards an AdapterView item click to the owning BaseListFragment with only the position. The
 * cast means this listener must only be attached to a ListView.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment listener;

    ListItemClickListener(BaseListFragment listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        listener.onListItemClick((ListView) adapterView, i);
    }
}
