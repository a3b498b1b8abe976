/*
 * Asynchronous statistics loading: requestStatistics starts a load, and per-day results arrive
 * through ICallBack.onStatisticsReady.
 */
package com.telteno.ms.tracking.local;

import com.telteno.ms.ui.ProtectionStatisticsFragment;

public interface LocalStatsManager {
	
	public interface ICallBack {
		
		public abstract void onStatisticsReady(AvDayResult[] avDayResults, BpDayResult[] bpDayResults);
		
	};

	void requestStatistics(ProtectionStatisticsFragment protectionStatisticsFragment);	
}
