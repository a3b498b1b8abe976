package com.telteno.ms.tracking.local;

/**
 * Per-day results of the local protection statistics, oldest day first.
 */
public interface IStatistics {

	AvDayResult[] getAvResults();

	BpDayResult[] getBpResults();
}
