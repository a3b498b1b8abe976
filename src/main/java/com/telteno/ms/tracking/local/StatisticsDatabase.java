/*
 * Creates and opens the SQLite table t1 of statistics events, indexed on the timestamp column for
 * range queries. existsItem checks whether a package name and install time pair is already stored,
 * and queryItems reads every column of the rows in a time range in timestamp order. Both absorb
 * SQLException, giving false or the rows read so far.
 */
package com.telteno.ms.tracking.local;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

class StatisticsDatabase extends SQLiteOpenHelper {
	
    /**
     * onUpgrade compares oldVersion against this same number, so a schema change needs a higher
     * value and a matching branch there.
     */
    private static final int DATABASE_VERSION = 16300000;

    public StatisticsDatabase(Context context) {
        super(context, "d151007", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps these statements from failing when the table or index already
        // exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS t1 ("
                + StatisticsTableColumns.TIMESTAMP_COLUMN + " INTEGER NOT NULL,"
                + StatisticsTableColumns.EVENT_TYPE_COLUMN + " INTEGER NOT NULL,"
                + StatisticsTableColumns.RESULT_CODE_COLUMN + " INTEGER,"
                + StatisticsTableColumns.EXTRA_VALUE_COLUMN + " INTEGER,"
                + StatisticsTableColumns.INSTALL_TIME_COLUMN + " INTEGER,"
                + StatisticsTableColumns.PACKAGE_NAME_COLUMN + " TEXT"
                +");");
        
        db.execSQL("CREATE INDEX IF NOT EXISTS timeStampIndex ON t1("+ StatisticsTableColumns.TIMESTAMP_COLUMN +")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Example: a database at 16200000 gains the package-name column; new databases get it from
    	// onCreate instead.
    	if (oldVersion < 16300000) {
    		db.execSQL("ALTER TABLE t1 ADD COLUMN " + StatisticsTableColumns.PACKAGE_NAME_COLUMN + " TEXT;");
    	}
    }
    
	/**
	 * StatisticsManager writes the same names as literals, so renaming a column here must be
	 * mirrored there.
	 */
	@SuppressWarnings("unused")
	private static final class StatisticsTableColumns {
		
		public static final String TIMESTAMP_COLUMN = "c1";
		public static final String EVENT_TYPE_COLUMN = "c2";
		public static final String RESULT_CODE_COLUMN = "c3";
		public static final String EXTRA_VALUE_COLUMN = "c4";
		public static final String INSTALL_TIME_COLUMN = "c5";
		public static final String PACKAGE_NAME_COLUMN = "c6";
	}
	
	public final boolean existsItem(String packageName, long installTime) {
 		final String TABLE_NAME = "t1";
		
		// A null or empty name returns false without opening the database.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		
		String selection = StatisticsTableColumns.INSTALL_TIME_COLUMN + " = ? AND " +
				StatisticsTableColumns.PACKAGE_NAME_COLUMN + " = ?";
		// The name is matched exactly as stored, so callers pass it in the same encrypted form
		// that was inserted.
		String[] selectionArgs = new String[]{String.valueOf(installTime), packageName};
		
		try {
			SQLiteDatabase db = getReadableDatabase();
			
			// Check if record exists
			long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, selection, selectionArgs);
			// Any matching row counts, so duplicates make no difference to the result.
			return (count > 0);
		} catch(SQLException e) {
			return false;
		}
	}
	
	public final ArrayList<StatisticsItem> queryItems(long timeFromInclusive, long timeToInclusive) {
		final String TABLE_NAME = "t1";
		
		ArrayList<StatisticsItem> items = new ArrayList<StatisticsItem>();
			
		// Both bounds are inclusive and the timestamp index serves this range.
		String selection = StatisticsTableColumns.TIMESTAMP_COLUMN +">=? AND " + StatisticsTableColumns.TIMESTAMP_COLUMN +"<=?";
		String[] selectionArgs = new String[]{String.valueOf(timeFromInclusive), String.valueOf(timeToInclusive)};
		String sortOrder = StatisticsTableColumns.TIMESTAMP_COLUMN;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);
			// A null projection selects all columns, so indexes are looked up by name instead of
			// assuming an order.
			final int time = c.getColumnIndex(StatisticsTableColumns.TIMESTAMP_COLUMN);
			final int event = c.getColumnIndex(StatisticsTableColumns.EVENT_TYPE_COLUMN);
			final int res = c.getColumnIndex(StatisticsTableColumns.RESULT_CODE_COLUMN);
			final int extra = c.getColumnIndex(StatisticsTableColumns.EXTRA_VALUE_COLUMN);
			final int installTime = c.getColumnIndex(StatisticsTableColumns.INSTALL_TIME_COLUMN);
			final int packageName = c.getColumnIndex(StatisticsTableColumns.PACKAGE_NAME_COLUMN);
			if(c.moveToFirst()){
				do{
					items.add(new StatisticsItem(c.getLong(time), c.getInt(event), 
							c.getInt(res), c.getInt(extra), c.getLong(installTime), c.getString(packageName)));
				} while(c.moveToNext());
			}
		} catch(SQLException e) {
			// On a failed read the rows gathered so far are returned rather than an error.
			return items;
		} finally {
			if(c != null){
				c.close();
			}
		}
		return items;
	}
}
