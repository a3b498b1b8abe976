/*
 * Keeps a SQLite table, not_editable_columns, of (table_name, column_name) pairs that mark columns
 * as not editable. A column counts as editable exactly when no row for it exists. ensureTable and
 * createTable prepare the schema on a database that the caller passes in. isColumnEditable and
 * updateNotEditableColumn open the helper's own database while holding the shared lock. With a
 * null helper, createTable does nothing and both of the other methods return false.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotEditableColumnsStore {
    SQLiteOpenHelper helper;
    /**
     * Lock shared with other users of the database; reads and writes here synchronize on it, and
     * the constructor rejects null.
     */
    private final DatabaseLock lock;

    public NotEditableColumnsStore(SQLiteOpenHelper sQLiteOpenHelper, DatabaseLock lock) {
        if (lock == null) {
            throw new NullPointerException("Lock object cannot be null");
        }
        this.helper = sQLiteOpenHelper;
        this.lock = lock;
    }

    /**
     * Creates the table if sqlite_master does not list it, and drops and rebuilds it if it exists
     * without a table_name column.
     */
    public final void ensureTable(SQLiteDatabase db) {
        boolean exists = false;
        Cursor rawQuery = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'not_editable_columns'", null);
        // If this query returns null, the table is treated as absent and createTable runs.
        if (rawQuery != null) {
            exists = rawQuery.getCount() > 0;
            rawQuery.close();
            // The column is looked up in the table itself, as sqlite_master's result has none.
            boolean missingColumn = false;
            if (exists) {
                // A limit of 0 returns no rows but still exposes the column names that
                // getColumnIndex checks.
                Cursor columns = db.rawQuery("select * from not_editable_columns limit 0", null);
                missingColumn = columns.getColumnIndex("table_name") == -1;
                columns.close();
            }
            if (missingColumn) {
                SqliteTableUtils.dropTable(db, "not_editable_columns");
                exists = false;
            }
        }
        if (!exists) {
            createTable(db);
        }
    }

    /**
     * Runs the CREATE in its own transaction. IF NOT EXISTS makes a repeated call harmless, and an
     * SQLiteException leaves the transaction uncommitted without reporting anything.
     */
    public final void createTable(SQLiteDatabase db) {
        if (this.helper == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS not_editable_columns (table_name TEXT,column_name TEXT)");
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return;
        } finally {
            db.endTransaction();
        }
    }

    public final boolean isColumnEditable(String table_name, String column_name) {
        boolean editable;
        if (this.helper == null) {
            return false;
        }
        synchronized (this.lock) {
            Cursor cursor = null;
            try {
                try {
                    cursor = this.helper.getReadableDatabase().query("not_editable_columns", null, "table_name=? AND column_name=?", new String[]{table_name, column_name}, null, null, null);
                    // Finding any matching row means the pair is marked not editable, so editable
                    // is true only when the query comes back empty.
                    editable = cursor.moveToFirst() ? false : true;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (SQLException e) {
                // A query error reports the column as editable.
                editable = true;
            }
        }
        return editable;
    }

    public final boolean updateNotEditableColumn(String tableName, String columnName, boolean isEditable) {
        boolean updated = false;
        if (this.helper == null) {
            return false;
        }
        synchronized (this.lock) {
            try {
                if (isEditable) {
                    // Making a column editable deletes its row, and counts as an update only when
                    // exactly one row is removed; for example, an already editable column deletes
                    // 0 rows and returns false.
                    if (this.helper.getWritableDatabase().delete("not_editable_columns", "table_name=? AND column_name=?", new String[]{tableName, columnName}) == 1) {
                        updated = true;
                    }
                } else if (isColumnEditable(tableName, columnName)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("table_name", tableName);
                    contentValues.put("column_name", columnName);
                    // insertOrThrow throws on failure rather than returning -1, so a failure
                    // reaches the catch and leaves updated false.
                    if (this.helper.getWritableDatabase().insertOrThrow("not_editable_columns", null, contentValues) != -1L) {
                        updated = true;
                    }
                }
            } catch (SQLException e) {
            }
        }
        return updated;
    }
}
