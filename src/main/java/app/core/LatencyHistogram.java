/*
 * Counts numeric measurements into fifteen buckets: one for values below 20, then fourteen whose
 * lower bounds double from 20 up to 163840, the last having no upper bound. addMeasurements sorts
 * a list of Long values into the buckets, and add merges another histogram's counts into this one.
 * toJson and loadFromJson write and read the counters under the same fifteen keys, each the
 * bucket's lower bound as a decimal string, so a histogram written by toJson reads back unchanged.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class LatencyHistogram {
	// one counter per bucket, named after the bucket's lower bound
	private long bucket20480;
	private long bucket5120;
	private long bucket1280;
	private long bucket320;
	private long bucket20;
	private long bucket10240;
	private long bucket40960;
	private long bucket2560;
	private long bucket640;
	private long bucket160;
	private long bucket40;
	private long bucket163840;
	private long bucket0;
	private long bucket81920;
	private long bucket80;

	/**
	 * Adds each of the other histogram's fifteen counters to the matching counter here; the other
	 * histogram is only read.
	 */
	final void add(LatencyHistogram value) {
		bucket0 += value.bucket0;
		bucket20 += value.bucket20;
		bucket40 += value.bucket40;
		bucket80 += value.bucket80;
		bucket160 += value.bucket160;
		bucket320 += value.bucket320;
		bucket640 += value.bucket640;
		
		bucket1280 += value.bucket1280;
		bucket2560 += value.bucket2560;
		bucket5120 += value.bucket5120;
		bucket10240 += value.bucket10240;
		bucket20480 += value.bucket20480;
		bucket40960 += value.bucket40960;
		bucket81920 += value.bucket81920;
		bucket163840 += value.bucket163840;
	}
	
	/**
	 * Overwrites each counter instead of adding to it; getLong throws JSONException on a missing
	 * key, and any counters read before that key have already been replaced.
	 */
	final void loadFromJson(JSONObject json) throws JSONException {
		bucket0 = json.getLong("0");
		bucket20 = json.getLong("20");
		bucket40 = json.getLong("40");
		bucket80 = json.getLong("80");
		bucket160 =  json.getLong("160");
		bucket320 = json.getLong("320");
		bucket640 = json.getLong("640");
		bucket1280 = json.getLong("1280");
		bucket2560 = json.getLong("2560");
		bucket5120 = json.getLong("5120");
		bucket10240 = json.getLong("10240");
		bucket20480 = json.getLong("20480");
		bucket40960 = json.getLong("40960");
		bucket81920 = json.getLong("81920");
		bucket163840 = json.getLong("163840");	
	}
	
	final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("0", bucket0);
		json.put("20", bucket20);
		json.put("40", bucket40);
		json.put("80", bucket80);
		json.put("160", bucket160);
		json.put("320", bucket320);
		json.put("640", bucket640);
		
		json.put("1280", bucket1280);
		json.put("2560", bucket2560);
		json.put("5120", bucket5120);
		json.put("10240", bucket10240);
		json.put("20480", bucket20480);
		json.put("40960", bucket40960);
		json.put("81920", bucket81920);
		json.put("163840", bucket163840);
		
		return json;
	}
	
	/**
	 * Each element must be a Long: another type throws ClassCastException and a null throws
	 * NullPointerException, and either leaves the counts of the earlier elements already added.
	 */
	final void addMeasurements(ArrayList list) {
		Iterator it = list.iterator();
		
		while(it.hasNext()) {
			long measure = ((Long)it.next()).longValue();
			
			// Each bucket takes the half-open range from its own bound up to the next one, so 100
			// fails < 80, passes < 160 and lands in bucket80. Negative values land in bucket0.
			if (measure < 20) {
				bucket0++;
			}
			else if (measure < 40) {
				bucket20++;
			}
	
	        else if (measure < 80) {
	        	bucket40++;
	        }
	        
	        else if (measure < 160) {
	        	bucket80++;
	        }
	        
	        else if (measure < 320) {
	        	bucket160++;
	        }
	
	        else if (measure < 640) {
	        	bucket320++;
	        }
	        
	        else if (measure < 1280) {
	        	bucket640++;
	        }
	
	        else if (measure < 2560) {
	        	bucket1280++;
	        }
	        
	        else if (measure < 5120) {
	        	bucket2560++;
	        }
	        
	        else if (measure < 10240) {
	        	bucket5120++;
	        }
	        
	        else if (measure < 20480) {
	        	bucket10240++;
	        }
	        
	        else if (measure < 40960) {
	        	bucket20480++;
	        }
	        
	        else if (measure < 81920) {
	        	bucket40960++;
	        }
	        
	        else if (measure < 163840) {
	        	bucket81920++;
	        }
	        
	        else {
	        	// Every value of 163840 or more is counted here.
	        	bucket163840++;
	        }
		}
	}
}
