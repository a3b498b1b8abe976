/*
 * One statistics event row; the optional fields are boxed so null means unset and is stored as SQL
 * NULL. The two-argument constructor serves new events and the full one rows read back.
 */
package com.telteno.ms.tracking.local;

class StatisticsItem {
	long timestamp;
	int eventType;
	Integer resultCode = null;
	Integer extraValue = null;
	Long installTime = null;
	String packageName = null;

	// Data used for insert
	public StatisticsItem(long aTimeStamp, int aEventId) {
		timestamp = aTimeStamp;
		eventType = aEventId;
	}
	
	// Data used for select
	public StatisticsItem(long aTimeStamp, int aEventId, Integer aResultCode,
			Integer aExtraValue, Long aInstallTime, String aPackageName) {
		timestamp = aTimeStamp;
		eventType = aEventId;
		resultCode = aResultCode;
		extraValue = aExtraValue;		
		installTime = aInstallTime;
		packageName = aPackageName;
	}
}
