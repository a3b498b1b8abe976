package app.core;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Copies the rows of a cursor in which any of the given columns matches its pattern.
 */
public final class FilteredCursorFactory implements CursorFilter {
    private final ColumnPattern[] filters;

    public FilteredCursorFactory(ColumnPattern... filters) {
        this.filters = filters;
    }

    /**
     * Copies at most remaining rows, in source order. A row is kept when any filter matches its
     * whole value, and null values never match.
     */
    @Override
    public MatrixCursor filterCursor(Cursor c, int remaining) {
        // total number of rows found right now
        int rowCount = 0;
        // fetch the column headers
        String[] headers = c.getColumnNames();
        MatrixCursor filtered = new MatrixCursor(headers);

        for (ColumnPattern f : this.filters) {
            // Indexes are resolved for each call and stored on the pattern objects, so patterns
            // reused across cursors are re-resolved every time.
            f.columnIndex = c.getColumnIndex(f.columnName);
        }

        // go through the source cursor (up to maximum number of rows set by remaining)
        while((rowCount < remaining) && c.moveToNext()) {
            boolean add = false;
            for (ColumnPattern f : this.filters) {
                // A column the cursor lacks never matches.
                String value = f.columnIndex < 0 ? null : c.getString(f.columnIndex);
                add = (value != null) && f.pattern.matcher(value).matches();
                if (add) {
                    break;
                }
            }
            if (add) {
                rowCount ++;
                // do not use MatrixCursor.addRow, as the cursor might contain weird values
                MatrixCursor.RowBuilder newRow = filtered.newRow();
                for (int i = 0; i < headers.length; i++) {
                    // Every column is copied, not only the filtered ones.
                    newRow.add(AndroidVersion.getColumnValue(c, i));
                }
            }
        }
        return filtered;
    }
}
