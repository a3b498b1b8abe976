/*
 * Forwards data-set events from a wrapped adapter to its AdapterWrapper owner. It records in
 * hasData whether the data is valid (true on change, false on invalidation) before re-notifying
 * the wrapper's own observers.
 */
package app.core;

import android.database.DataSetObserver;

final class AdapterObserver3 extends DataSetObserver {
    private AdapterWrapper owner;

    AdapterObserver3(AdapterWrapper adapterWrapper) {
        this.owner = adapterWrapper;
    }

    @Override
    public final void onChanged() {
        this.owner.hasData = true;
        this.owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.owner.hasData = false;
        this.owner.notifyDataSetInvalidated();
    }
}
