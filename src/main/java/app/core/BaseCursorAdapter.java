package app.core;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over a cursor: one row layout per cursor row, filled by bindView. The cursor is
 * handed in and out with swapCursor, as loaders deliver it.
 */
public abstract class BaseCursorAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    protected Cursor cursor;
    private int idColumn = -1;

    protected BaseCursorAdapter(Activity2 context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public abstract void bindView(View view, Cursor cursor);

    /** The text of a row, for filtering and accessibility; the cursor's first column by default. */
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.getString(0);
    }

    /** Puts in a new cursor and returns the old one, which the caller closes if it owns it. */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        idColumn = newCursor != null ? newCursor.getColumnIndex("_id") : -1;
        if (newCursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return old;
    }

    @Override
    public int getCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /** The cursor, moved to the row. */
    @Override
    public Object getItem(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && idColumn >= 0 && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return idColumn >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("no row at position " + position);
        }
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        bindView(view, cursor);
        return view;
    }
}
