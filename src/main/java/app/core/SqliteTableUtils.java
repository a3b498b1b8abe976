/*
 * SQLite helpers that copy rows between tables with optional column renaming and encryption, drop
 * or empty tables, and apply a DataEncryptor to cursors, ContentValues and selection arguments.
 * copyTable turns a one-to-one rename map into the one-to-many form that copyTableWithFilter reads
 * row by row before inserting into the target table. query passes no ORDER BY to SQLite. Instead,
 * sortCursor first decrypts the listed columns and then orders the rows in memory with
 * RowComparator, so the ordering sees plaintext values.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.telteno.ms.cryptography.DataEncryptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class SqliteTableUtils {
    /**
     * Removes spaces and parentheses, so "(name = ?)" reduces to "name=?" before the column name
     * is cut out.
     */
    private static final Pattern CLEANUP_PATTERN = Pattern.compile("[ ()]");

    /**
     * Wraps each target name in a one-element list. A null target becomes a null list, which
     * copyTableWithFilter skips. For example, {a: b, c: null} copies a into b and drops c, and a
     * null map copies every column under its own name.
     */
    public static void copyTable(SQLiteDatabase targetDatabase, String fromTable, String toTable, HashMap columnRenames, DataEncryptor encryptor, HashSet encryptedColumns) {
        HashMap hashMap = null;
        if (columnRenames != null) {
            hashMap = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) columnRenames.entrySet()) {
                ArrayList arrayList;
                if (entry.getValue() == null) {
                    arrayList = null;
                } else {
                    arrayList = new ArrayList();
                    arrayList.add(entry.getValue());
                }
                hashMap.put(entry.getKey(), arrayList);
            }
        }
        copyTableWithFilter(targetDatabase, fromTable, toTable, hashMap, encryptor, encryptedColumns, null);
    }

    /**
     * Reads every row of fromTable and inserts it into toTable in the same database. One source
     * column may fill several target columns, and a row with no mapped column is not inserted. A
     * failed insert throws SQLiteException; rows inserted before it stay, unless the caller holds
     * a transaction.
     */
    public static void copyTableWithFilter(SQLiteDatabase targetDatabase, String fromTable, String toTable, HashMap columnRenames, DataEncryptor encryptor, HashSet encryptedColumns, String blacklistFilter) {
        Cursor cursor = null;
        try {
            cursor = targetDatabase.query(fromTable, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                do {
                    int i;
                    ContentValues contentValues = new ContentValues();
                    for (i = 0; i < columnCount; i++) {
                        ArrayList arrayList;
                        String columnName = cursor.getColumnName(i);
                        // Without a map, every column copies to itself.
                        if (columnRenames == null) {
                            arrayList = new ArrayList();
                            arrayList.add(columnName);
                        } else {
                            arrayList = (ArrayList) columnRenames.get(columnName);
                            // Columns absent from the map, or mapped to null, are skipped.
                            if (arrayList == null) {
                                continue;
                            }
                        }
                        // Every value is read as text, whatever its column type.
                        String string = cursor.getString(i);
                        for (String targetColumn : (ArrayList<String>) arrayList) {
                            String value = string;
                            // Encryption is decided per target column, so one source value can
                            // land encrypted in one target and plain in another.
                            if (encryptor != null && encryptedColumns != null && encryptedColumns.contains(targetColumn)) {
                                value = encryptor.encrypt(value);
                            }
                            if (blacklistFilter != null) {
                                String existing = (String) contentValues.get(targetColumn);
                                // A target column that already holds the filter string from an
                                // earlier source column in this row is not overwritten. For
                                // example, with filter "x", sources a="x" then b="y" both mapped
                                // to c leave c as "x".
                                if (existing != null && existing.equals(blacklistFilter)) {
                                    continue;
                                }
                            }
                            contentValues.put(targetColumn, value);
                        }
                    }
                    // insert returns -1 on failure, which is turned into an exception here.
                    if (contentValues.size() > 0 && targetDatabase.insert(toTable, null, contentValues) == -1) {
                        throw new SQLiteException();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            // Closes the cursor before rethrowing; the normal path closes it after the try.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void dropTable(SQLiteDatabase targetDatabase, String table) {
        // IF EXISTS makes dropping a missing table a no-op rather than an error.
        targetDatabase.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * Deletes every row inside a transaction, since the where clause "1" matches all rows. Returns
     * false if SQLite raises SQLException and true otherwise.
     */
    public static boolean clearTable(SQLiteDatabase targetDatabase, String table) {
        try {
            targetDatabase.beginTransaction();
            targetDatabase.delete(table, "1", null);
            targetDatabase.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            return false;
        } finally {
            if (targetDatabase != null) {
                // Commits only if setTransactionSuccessful ran; otherwise the delete is rolled
                // back.
                targetDatabase.endTransaction();
            }
        }
    }

    /**
     * Copies every row into a new MatrixCursor with the same column names, running
     * encryptor.decrypt on the columns that sensitiveColumns contains. All values become strings,
     * an empty cursor gives an empty result, and the source cursor is moved but not closed.
     */
    public static MatrixCursor encryptColumns(DataEncryptor encryptor, Cursor unencrypted, SensitiveSmsKeys sensitiveColumns) {
        MatrixCursor encrypted = new MatrixCursor(unencrypted.getColumnNames());
        if (unencrypted.moveToFirst()) {
            do {
                Object[] rowData = new Object[unencrypted.getColumnCount()];
                for (int i = 0; i < unencrypted.getColumnCount(); i++) {
                    String column = unencrypted.getColumnName(i);
                    String data = unencrypted.getString(i);
                    if (sensitiveColumns.contains(column)) {
                        data = encryptor.decrypt(data);
                    }
                    rowData[i] = data;
                }
                encrypted.addRow(rowData);
            } while (unencrypted.moveToNext());
        }
        return encrypted;
    }

    public static ContentValues encryptValues(DataEncryptor cryptor, ContentValues data, HashSet<String> encryptedColumns) {
        // Works on a copy, so the caller's ContentValues stay unchanged. A listed column missing
        // from data stays missing, and each present one is replaced by the encryption of its
        // string form.
        ContentValues encrypted = new ContentValues(data);
        for (String encryptedColumn : encryptedColumns) {
            if (encrypted.containsKey(encryptedColumn)) {
                encrypted.put(encryptedColumn, cryptor.encrypt(encrypted.getAsString(encryptedColumn)));
            }
        }
        return encrypted;
    }

    public static String[] encryptWhereArgs(DataEncryptor encryptor, HashSet<String> encryptedColumns, String selection, String[] selectionArgs) {
        // Splits on AND or OR in any case, but only where the word has a space on both sides.
        String[] expressions = selection.split("(?i) AND | OR ");
        String[] encryptedSelectionArgs = (String[]) selectionArgs.clone();
        int i = 0;
        for (String expression : expressions) {
            String strippedExpression = CLEANUP_PATTERN.matcher(expression).replaceAll("");
            // Only terms ending in =? advance the argument index. The n-th such term is paired
            // with selectionArgs[n]; for example, "a = ? AND (b = ?)" with b listed encrypts
            // args[1] only. Indexes past the end of the array are left alone, and the caller's
            // array is untouched because of the clone.
            if (strippedExpression.endsWith("=?")) {
                String column = strippedExpression.substring(0, strippedExpression.length() - 2);
                if (!(column == null || !encryptedColumns.contains(column) || i >= encryptedSelectionArgs.length)) {
                    encryptedSelectionArgs[i] = encryptor.encrypt(encryptedSelectionArgs[i]);
                }
                i++;
            }
        }
        return encryptedSelectionArgs;
    }

    private static MatrixCursor sortCursor(Cursor original, DataEncryptor encryptor, Set<String> encryptedColumns, String sortString) {
        int col;
        // Rows enter a TreeSet ordered by RowComparator. Because compare never returns 0 for two
        // rows, rows with equal sort values are all kept rather than collapsed.
        SortedSet<Object[]> newRows = new TreeSet(new RowComparator(original, sortString));
        int columns = original.getColumnCount();
        MatrixCursor decrypted = new MatrixCursor(original.getColumnNames());
        if (original.moveToFirst()) {
            do {
                Object[] rowData = new Object[columns];
                for (col = 0; col < columns; col++) {
                    String column = original.getColumnName(col);
                    // Columns are decrypted before the row is added, so sorting compares
                    // plaintext.
                    if (encryptedColumns == null || !encryptedColumns.contains(column)) {
                        rowData[col] = original.getString(col);
                    } else {
                        rowData[col] = encryptor.decrypt(original.getString(col));
                    }
                }
                newRows.add(rowData);
            } while (original.moveToNext());
            for (Object[] row : newRows) {
                decrypted.addRow(row);
            }
        }
        return decrypted;
    }

    /**
     * Runs the query with no grouping or ordering, then sorts and decrypts through sortCursor. The
     * original cursor is closed in finally, while the returned MatrixCursor keeps its own rows and
     * stays usable.
     */
    public static MatrixCursor query(QueryArgs args) {
        Cursor original = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(args.table);
        try {
            original = queryBuilder.query(args.database, args.projection, args.selection, args.selectionArgs, null, null, null);
            MatrixCursor sortCursor = sortCursor(original, args.encryptor, args.encryptedColumns, args.sortOrder);
            return sortCursor;
        } finally {
            if (original != null) {
                original.close();
            }
        }
    }

    /**
     * Orders rows by the columns of an SQL "ORDER BY" string, case-insensitively.
     */
    static final class RowComparator implements Comparator<Object[]>, Comparable<Object[]> {
        /**
         * Parallel arrays with one entry per ORDER BY term; both are null when no sort string was
         * given.
         */
        private final int[] columnIndexes;
        private final int[] directions;

        @Override
        public final int compareTo(Object[] x0) {
            return 0;
        }

        /**
         * Splits the sort string on commas. Each part's first word is looked up as a cursor column
         * index, and a trailing " DESC" in any case gives direction -1, anything else 1. For
         * example, "name DESC, age" gives the indexes of name and age with directions -1 and 1.
         */
        public RowComparator(Cursor origin, String sort) {
            String[] parts;
            if (sort == null) {
                this.columnIndexes = null;
                this.directions = null;
                return;
            }
            parts = sort.split(",");
            this.columnIndexes = new int[parts.length];
            this.directions = new int[parts.length];
            for (int i2 = 0; i2 < parts.length; i2++) {
                if (parts[i2].trim().toUpperCase(Locale.US).endsWith(" DESC")) {
                    this.directions[i2] = -1;
                } else {
                    this.directions[i2] = 1;
                }
                this.columnIndexes[i2] = origin.getColumnIndex(parts[i2].trim().split(" ")[0].trim());
            }
        }

        @Override
        public final int compare(Object[] object1, Object[] object2) {
            if (this.columnIndexes == null) {
                // With no sort string every new row compares as greater, so the TreeSet keeps rows
                // in read order.
                return 1;
            }
            if (object1 == null && object2 == null) {
                return 0;
            }
            if (object1 == null) {
                return -1;
            }
            if (object2 == null) {
                return 1;
            }
            try {
                int i = 0;
                while (i < this.columnIndexes.length) {
                    // getColumnIndex gives -1 for a column the cursor lacks, which makes the array
                    // access below throw and land in the catch.
                    int columnIndex = this.columnIndexes[i];
                    String columnValue1 = (String) object1[columnIndex];
                    String columnValue2 = (String) object2[columnIndex];
                    if (columnValue1 != null || columnValue2 != null) {
                        // A null value sorts before any non-null one in either direction; two
                        // nulls move on to the next sort column.
                        if (columnValue1 == null) {
                            return -1;
                        }
                        if (columnValue2 == null) {
                            return 1;
                        }
                        int direction = this.directions[i];
                        // The direction flips the sign. For example, "b" against "A" compares
                        // positive, and with DESC it becomes negative, so "b" comes first.
                        int comparison = String.CASE_INSENSITIVE_ORDER.compare(columnValue1, columnValue2) * direction;
                        if (comparison != 0) {
                            return comparison;
                        }
                    }
                    i++;
                }
            } catch (IndexOutOfBoundsException e) {
                e.getMessage();
                // An unknown sort column places the new row after the one it is compared with.
                return 1;
            }
            // Rows equal in every sort column keep read order rather than being merged.
            return 1;
        }
    }

    /**
     * Parameters for query. database, table and encryptor are fixed at construction, while
     * projection, selection, selectionArgs, sortOrder and encryptedColumns are set afterwards and
     * may stay null.
     */
    public static final class QueryArgs {
        final SQLiteDatabase database;
        public HashSet encryptedColumns;
        final DataEncryptor encryptor;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        final String table;

        public QueryArgs(SQLiteDatabase database, String table, DataEncryptor encryptor) {
            this.database = database;
            this.table = table;
            this.encryptor = encryptor;
        }
    }
}
