package app.core;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Copies the rows of a cursor that pass a filter, at most remaining of them.
 */
public interface CursorFilter {
    MatrixCursor filterCursor(Cursor c, int remaining);
}
