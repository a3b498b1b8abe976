/*
 * Result holder that loadStatistics fills by writing avResults and bpResults directly; the getters
 * return those same arrays, so callers share them.
 */
package com.telteno.ms.tracking.local;

import android.content.Context;

/**
 * Statistics class holds the per-day AV and BP results.
 *
 */
class Statistics implements IStatistics {
	
	final Context context;
	final StatisticsDatabase database;
	
	BpDayResult[] bpResults;
	AvDayResult[] avResults;
	
	public Statistics(Context aContext, StatisticsDatabase aDatabase) {
		context = aContext;
		database = aDatabase;
	}

	@Override
	public final AvDayResult[] getAvResults() {
		return avResults;
	}

	@Override
	public final BpDayResult[] getBpResults() {
		return bpResults;
	}
}
