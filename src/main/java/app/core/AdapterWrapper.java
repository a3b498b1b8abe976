package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the items of another adapter while that adapter has data.
 */
class AdapterWrapper extends BaseAdapter {
    private final ListAdapter inner;
    boolean hasData;

    AdapterWrapper(ListAdapter inner) {
        this.inner = inner;
        this.hasData = !inner.isEmpty();
        inner.registerDataSetObserver(new AdapterObserver3(this));
    }

    @Override
    public int getCount() {
        return hasData ? inner.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return inner.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inner.getView(position, convertView, parent);
    }
}
