package app.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A content provider whose subclasses answer through the do* methods.
 */
public abstract class BaseContentProvider extends ContentProvider {

    public abstract String doGetType(Uri uri);

    public abstract Uri doInsert(Uri uri, ContentValues values);

    public abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

    public abstract int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    @Override
    public final String getType(Uri uri) {
        return doGetType(uri);
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return doInsert(uri, values);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return doDelete(uri, selection, selectionArgs);
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return doUpdate(uri, values, selection, selectionArgs);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }
}
