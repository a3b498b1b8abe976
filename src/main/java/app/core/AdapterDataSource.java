package app.core;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list of items, told when the data it follows has changed.
 */
abstract class AdapterDataSource extends BaseAdapter {
    final ArrayList<Object> items = new ArrayList<Object>();

    void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
