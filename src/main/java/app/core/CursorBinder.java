/*
 * Binds cursor rows to list item views by pairing each column name in `from` with the view id at
 * the same position in `to`. Column names are resolved to indices whenever the cursor changes.
 * bindView then fills each view it finds from its column, and an optional ViewBinder gets the
 * first chance at each view.
 */
package app.core;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CursorBinder extends BaseCursorAdapter {
    /**
     * Return true to claim a view so that the default text or image binding is skipped.
     */
    public interface ViewBinder {

        boolean bind(View view, Cursor cursor, int columnIndex);
    }

    private CursorBinder.ViewBinder viewBinder;
    private int[] toIndices;
    private String[] columns;
    private int[] viewIds;
    /**
     * A negative value, which is the initial one, leaves string conversion to the base class.
     */
    private int textColumn = -1;

    public CursorBinder(Activity2 context, int layout, String[] from, int[] to) {
        super(context, layout);
        this.viewIds = to;
        this.columns = from;
        mapColumns(from);
    }

    @Override
    public final void bindView(View view, Cursor cursor) {
        final CursorBinder.ViewBinder binder = this.viewBinder;
        final int count = viewIds.length;
        final int[] from = toIndices;
        final int[] to = viewIds;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            // Ids not found in the row layout are skipped silently.
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.bind(v, cursor, from[i]);
                }

                if (!bound) {
                    // A null column value becomes empty text.
                    String text = cursor.getString(from[i]);
                    if (text == null) {
                        text = "";
                    }

                    if (v instanceof TextView) {
                        ((TextView) v).setText(text);
                    } else if (v instanceof ImageView) {
                        final ImageView iv = (ImageView) v;
                        // Text that parses as an int, such as "12", is used as a drawable resource
                        // id; any other text, including the empty string from a null column, is
                        // parsed as a URI.
                        try {
                            iv.setImageResource(Integer.parseInt(text));
                        } catch (NumberFormatException nfe) {
                            iv.setImageURI(Uri.parse(text));
                        }
                    } else {
                        // Only TextView and ImageView have a default binding; any other view type
                        // needs a ViewBinder that returns true.
                        throw new IllegalStateException(v.getClass().getName() + " is not a "
                                + " view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    public final void setViewBinder(CursorBinder.ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        if (textColumn >= 0) {
            return cursor.getString(textColumn);
        }
        return super.convertToString(cursor);
    }

    private void mapColumns(String[] from) {
        // Each name must exist in the cursor, or getColumnIndexOrThrow throws. The index array is
        // reused when the count matches, and a null cursor clears it.
        if (cursor != null) {
            final int count = from.length;
            if (toIndices == null || toIndices.length != count) {
                toIndices = new int[count];
            }

            for (int i = 0; i < count; i++) {
                toIndices[i] = cursor.getColumnIndexOrThrow(from[i]);
            }
        } else {
            toIndices = null;
        }
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // Indices are resolved again after every swap, since a new cursor may order its columns
        // differently.
        final Cursor old = super.swapCursor(cursor);
        mapColumns(columns);
        return old;
    }
}
