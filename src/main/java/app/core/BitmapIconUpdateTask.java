/*
 * Stores a bitmap as PNG bytes against every row that a lookup by key and value returns, running
 * off the main thread through AsyncTask. doInBackground first collects the first column of each
 * matching row from CursorQuery and closes that cursor. It then compresses the icon once and sends
 * one update through the resolver for each collected value. The task returns null and reports
 * nothing back. Cursor window, illegal state and SQLite errors end the work quietly.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

final class BitmapIconUpdateTask extends AsyncTask {
    private Bitmap icon;
    private String key;
    private String value;
    private ToolbarSettings dataSource;
    private ContentResolver resolver;

    BitmapIconUpdateTask(ToolbarSettings dataSource, ContentResolver resolver, String key, String value, Bitmap icon) {
        this.dataSource = dataSource;
        this.resolver = resolver;
        this.key = key;
        this.value = value;
        this.icon = icon;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        Cursor cursor;
        Void result = null;
        cursor = null;
        try {
            cursor = CursorQuery.query(this.resolver, this.key, this.value);
            // A null cursor or an empty result skips both the compression and the updates.
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized from getCount, so it holds exactly one string for each row
                // the loop below reads.
                String[] strArr = new String[cursor.getCount()];
                int i = 0;
                while (!cursor.isAfterLast()) {
                    int i2 = i + 1;
                    strArr[i] = cursor.getString(0);
                    cursor.moveToNext();
                    i = i2;
                }
                // The cursor is closed and cleared before the updates, so the finally block does
                // not close it a second time.
                cursor.close();
                cursor = null;
                ContentValues contentValues = new ContentValues();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the bytes produced.
                this.icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                contentValues.put("ic2", byteArrayOutputStream.toByteArray());
                // The same ContentValues is reused: "ic2" keeps the icon bytes while "i3" is
                // overwritten with each string, so two matching rows give two updates that carry
                // the same icon.
                for (String str : strArr) {
                    contentValues.put("i3", str);
                    this.resolver.update(ProviderContract.ImagesContract.CONTENT_URI, contentValues, null, null);
                }
            }
        } catch (CursorWindowAllocationException e) {
        } catch (IllegalStateException e2) {
        } catch (SQLiteException e3) {
        } finally {
            // A cursor is still open here only when an exception was thrown before the explicit
            // close above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
