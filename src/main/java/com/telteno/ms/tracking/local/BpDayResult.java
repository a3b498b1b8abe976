package com.telteno.ms.tracking.local;

/**
 * BpDayResult contains results for one day
 */
public class BpDayResult {
	
	/**
	 * Counts of event 32 and event 11 for this day.
	 */
	public int blockedCount;
	public int warningCount;
}
