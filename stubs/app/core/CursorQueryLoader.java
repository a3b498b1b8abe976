package app.core;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * Stand-in for the support library's CursorLoader: the framework CursorLoader queries in the
 * background and reloads when the data changes.
 */
public class CursorQueryLoader extends CursorLoader {
    public CursorQueryLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
