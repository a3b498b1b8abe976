/*
 * Collects per-day scan totals from the app's scan content provider for the last lastDays days.
 * Rows on or after midnight of the first day are summed into an array where index 0 is the oldest
 * day and the last index is today. Each row's timestamp is cut to midnight and placed by
 * DateTimeUtils.daysBetween, and rows whose index falls outside the array are dropped. lastDays
 * sizes the array, so it must not be negative; with 0 the array is empty.
 */
package com.telteno.ms.tracking.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.core.DateTimeUtils;

final class AvStatistics {
	
	/**
	 * Query AV scanning results from provider
	 * 
	 * @param context context used to reach the scan content provider
	 * @param lastDays : last N days
	 * @return one result per day, starting from the first of the last N days
	 */
	public static AvDayResult[] queryDayResults(Context context, int lastDays) {
		// Initialization
		AvDayResult[] results = new AvDayResult[lastDays];
		// Every slot gets an object, so days without rows still report zero counts instead of
		// null.
		for (int i = 0; i < results.length; i++) {
			results[i] = new AvDayResult();
		}

		final String TIMESTAMP_COLUMN = "c11";

		Calendar report = Calendar.getInstance();
		report.set(Calendar.HOUR_OF_DAY, 0);
		report.set(Calendar.MINUTE, 0);
		report.set(Calendar.SECOND, 0);
		report.set(Calendar.MILLISECOND, 0);

		// Example: lastDays 7 moves the start back 6 days, so the window is today plus the six
		// days before; for 1 or less it stays at today's midnight.
		if (lastDays > 1) {
			report.add(Calendar.DAY_OF_MONTH, -(lastDays - 1));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		sdf.format(report.getTime());
		report.getTimeInMillis();

		final String[] projection = new String[] { "_id",
				TIMESTAMP_COLUMN, "c6", "c7" };

		String selection = TIMESTAMP_COLUMN + " >= ? ";
		String[] selectionArgs = new String[] { Long.toString(report
				.getTimeInMillis()) };
		String sortOrder = null;

		final Uri JOBS_URI = Uri.parse("content://"
				+ context.getPackageName() + ".ScanContentProvider/jobs");

		// The query can return null, in which case the all-zero array is returned.
		Cursor cursor = context.getContentResolver().query(JOBS_URI,
				projection, selection, selectionArgs, sortOrder);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						// Indexes follow the projection order: 1 is the timestamp, 2 and 3 are
						// added to scanCount and ignoredCount.
						long timestamp = cursor.getLong(1);
						int scanned_files = cursor.getInt(2);
						int ignored_threats = cursor.getInt(3);

						Calendar item = Calendar.getInstance();
						item.setTimeInMillis(timestamp);
						SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						sdf2.format(item.getTime());
						item.getTimeInMillis();
						// Cutting the row time to midnight, like the start, makes the day offset
						// count whole days.
						item.set(Calendar.HOUR_OF_DAY, 0);
						item.set(Calendar.MINUTE, 0);
						item.set(Calendar.SECOND, 0);
						item.set(Calendar.MILLISECOND, 0);

						sdf2.format(item.getTime());
						item.getTimeInMillis();

						int index = DateTimeUtils.daysBetween(report, item);
						if (index >= 0 && index < results.length) {
							results[index].scanCount += scanned_files;
							results[index].ignoredCount += ignored_threats;
						}						
					} while (cursor.moveToNext());
				}
			} finally {
				// Closing in finally releases the cursor even when a read throws.
				cursor.close();
			}
		}

		return results;
	}
}
