/*
 * Holds scan result counts in three groups, one per source of the result. toJson writes them into
 * one flat JSONObject with a fixed snake_case key per counter.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class holding the scan result counts per source
 */
final class ScanCounters {
	// cache scan result counts
	long cacheClean;
	long cache101;
	long cacheNoDetection;
	long cacheDetection;
	
	// ORSP scan result counts
	long orspClean;
	long orsp101;
	long orspDetection;
	
	// Scanbox scan result counts
	long scanboxDetection;
	long scanboxNoDetection;
	long scanboxTooLarge;
	long scanboxIdleSizeExceeded;
			
	/**
	 * Builds a new object on each call, so later changes to the fields do not reach a JSONObject
	 * that was already returned.
	 */
	final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cache_clean", cacheClean);
		json.put("cache_101", cache101);
		json.put("cache_no_detection", cacheNoDetection);
		json.put("cache_detection", cacheDetection);
		
		json.put("orsp_clean", orspClean);
		json.put("orsp_101", orsp101);
		json.put("orsp_detection", orspDetection);
		
		json.put("scanbox_detection", scanboxDetection);
		json.put("scanbox_no_detection", scanboxNoDetection);
		json.put("scanbox_too_large", scanboxTooLarge);
		json.put("scanbox_idle_size_exceeded", scanboxIdleSizeExceeded);
		return json;					
	}
}
