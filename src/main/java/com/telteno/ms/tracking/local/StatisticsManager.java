/*
 * Stores events and turns them into per-day AV and BP counts. recordItem first prunes rows older
 * than 31 days, then drops incomplete or already stored AV results (event 33) and inserts the
 * rest. loadStatistics clamps the day count to at least 1, buckets stored events from the window
 * start to now into day arrays, and adds the scan provider's totals from AvStatistics for the same
 * days. Both methods synchronize on the instance, so pruning, inserting and loading never
 * interleave.
 */
package com.telteno.ms.tracking.local;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.core.ClockOffset;
import app.core.DateTimeUtils;

class StatisticsManager {
	
	private final Context context;
	private final StatisticsDatabase database;
	private static long MILLIS_PER_DAY = 86400000L;
	
	/**
	 * Null until the first write, so the first recordItem always prunes.
	 */
	private Calendar lastCleanup = null;
	
	public StatisticsManager(MobileSecurityApplication aContext) {
		context = aContext;
		database = new StatisticsDatabase(context);
	}

	/**
	 *  Write & cleanup
	 * @param item event to record
	 */
	public final synchronized void recordItem(StatisticsItem item) {
		
		// Do daily cleanup.
		ClockOffset clockOffset = ClockOffset.getInstance();
		Calendar testTime = Calendar.getInstance();
		// Like handleMessage, offsetMillis is used unless it equals -1000.
		if (clockOffset.offsetMillis != -1000L) {
			testTime.setTimeInMillis(clockOffset.offsetMillis);
		}

		testTime.add(Calendar.DATE, -1);
		// Example: after a cleanup at 10:00 Monday, a write at 09:00 Tuesday tests 09:00 Monday
		// and skips; one at 10:01 Tuesday tests 10:01 Monday and prunes again.
		if (lastCleanup == null || lastCleanup.compareTo(testTime) < 0) {
			// Rows whose timestamp is more than 31 days, 2,678,400,000 ms, before the current time
			// are deleted.
			long month = 31 * MILLIS_PER_DAY;
			clockOffset = ClockOffset.getInstance();
			long actualTime = clockOffset.offsetMillis == -1000L ? System.currentTimeMillis() : clockOffset.offsetMillis;
			database.getWritableDatabase().delete("t1", 
					"c1< ?", new String[]{String.valueOf(actualTime - month)});
			
			clockOffset = ClockOffset.getInstance();
			Calendar tmpLastCleanup = Calendar.getInstance();
			if (clockOffset.offsetMillis != -1000L) {
				tmpLastCleanup.setTimeInMillis(clockOffset.offsetMillis);
			}
			lastCleanup = tmpLastCleanup;
		}
		
		// Record item if needed
		if (item.eventType == 33) { 
			// Each install is counted once: an AV result without a name or nonzero install time,
			// or one whose encrypted name and install time are already stored, is not inserted.
			if (TextUtils.isEmpty(item.packageName) || item.installTime == null || item.installTime == 0 || database.existsItem(item.packageName, item.installTime)) {
				return;
			}
		}
		
		//
		// Do Insert for new item
		//		
		StatisticsDatabase db = database;
		ContentValues values = new ContentValues();
		values.put("c1", item.timestamp);
		values.put("c2", item.eventType);
		// Null fields become NULL columns.
		values.put("c3", item.resultCode);
		values.put("c4", item.extraValue);
		values.put("c5", item.installTime);
		values.put("c6", item.packageName);
		
		db.getWritableDatabase().insert("t1", null, values);
	}
	
	// Load and analyze	
	public final synchronized Statistics loadStatistics(int aDayCount) {
		Statistics statistics = new Statistics(context, database);
		
		// Fix limits
		final int dayCount = (aDayCount > 0) ? aDayCount : 1;
		
		// Initialize per-day results
		statistics.avResults = new AvDayResult[dayCount];
		statistics.bpResults = new BpDayResult[dayCount];
		for (int i = 0; i < dayCount; i++) {
			statistics.avResults[i] = new AvDayResult();
			statistics.bpResults[i] = new BpDayResult();
		}

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		// Same window as AvStatistics: index 0 is the oldest day and the last index is today.
		if (dayCount > 1) {
			today.add(Calendar.DAY_OF_MONTH, -(dayCount - 1));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		sdf.format(today.getTime());
		today.getTimeInMillis();
		
		// The upper bound is the device clock, so events stamped later than now are left out.
		ArrayList<StatisticsItem> items = statistics.database.queryItems(today.getTimeInMillis(),System.currentTimeMillis());
		
		for (StatisticsItem i : items) {
			
			Calendar item = Calendar.getInstance();
			item.setTimeInMillis(i.timestamp);
			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			sdf.format(item.getTime());
			item.getTimeInMillis();
			item.set(Calendar.HOUR_OF_DAY, 0);
			item.set(Calendar.MINUTE, 0);
			item.set(Calendar.SECOND, 0);
			item.set(Calendar.MILLISECOND, 0);

			sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			sdf.format(item.getTime());
			item.getTimeInMillis();
			
			final int index = DateTimeUtils.daysBetween(today, item);			
			// Items whose day falls outside the window are ignored.
			if (index >= 0 && index < dayCount) {
								
				BpDayResult bpResult = statistics.bpResults[index];
				AvDayResult avResult = statistics.avResults[index];
				
				switch (i.eventType){
					case 32:
						bpResult.blockedCount++;
						break;
					case 11:
						bpResult.warningCount++;
						break;
					
					case 33:
						// Example: a 33 row with result code 3 raises both scanCount and
						// threatCount; any other code raises only scanCount.
						avResult.scanCount++;
						// result code 3 marks a threat
						if (i.resultCode == 3) {
							avResult.threatCount++;
						}
						break;
					default:
						break;
				}																
			}
		}
				
		// Read AV statistics
		AvDayResult[] tempAvResults = AvStatistics.queryDayResults(statistics.context, dayCount);
		// Both arrays have dayCount entries starting on the same day, so index i is the same day
		// in both and provider counts add to local ones.
		for (int i = 0; i < tempAvResults.length; i++) {
			AvDayResult target = statistics.avResults[i];
			AvDayResult source = tempAvResults[i];
			
			target.scanCount += source.scanCount;
			target.threatCount += source.threatCount;
			target.ignoredCount += source.ignoredCount;
		}
				
		return statistics;
	}
}
