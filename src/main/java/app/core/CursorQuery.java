package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * The page addresses an icon belongs to: the address the page was opened with and the one it
 * ended at, each once.
 */
final class CursorQuery {
    private CursorQuery() {
    }

    /** One row per distinct, non-empty address; the address is column 0. */
    static Cursor query(ContentResolver resolver, String originalUrl, String url) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"url"});
        if (originalUrl != null && originalUrl.length() > 0) {
            cursor.addRow(new Object[]{originalUrl});
        }
        if (url != null && url.length() > 0 && !url.equals(originalUrl)) {
            cursor.addRow(new Object[]{url});
        }
        return cursor;
    }
}
