/*
 * Relays adapter data-set callbacks to the host: onChanged asks it to notify that data changed,
 * while onInvalidated empties its items list.
 */
package app.core;

import android.database.DataSetObserver;

final class AdapterObserver2 extends DataSetObserver {
    private AdapterDataSource host;

    AdapterObserver2(AdapterDataSource host) {
        this.host = host;
    }

    @Override
    public final void onChanged() {
        host.notifyDataChanged();
    }

    @Override
    public final void onInvalidated() {
        host.items.clear();
    }


}
