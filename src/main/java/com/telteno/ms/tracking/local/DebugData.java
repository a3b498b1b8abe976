/*
 * Loads 30 days of AV and BP results from a comma-separated stats.txt at the external storage
 * root. The file must hold exactly 150 values, five per day in the order scan, threat, ignored,
 * blocked, warning; any other count leaves both arrays full of nulls.
 */
package com.telteno.ms.tracking.local;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

@SuppressWarnings("unused")
class DebugData {

	private int dayCount = 30;
	
	private AvDayResult[] avResults;
	private BpDayResult[] bpResults;
	

	DebugData() throws IOException {
		avResults = new AvDayResult[dayCount];
		bpResults = new BpDayResult[dayCount];
		
		// Read stats
		String data = readFile(new File(Environment.getExternalStorageDirectory().getPath() + "/stats.txt"));
		// Line breaks are removed rather than treated as separators, so values on separate lines
		// must still be split by commas.
		data = data.replaceAll("\\r|\\n", "");
		
		StringTokenizer st = new StringTokenizer(data, ",");
		
		// A token that is not an integer throws NumberFormatException out of the constructor.
		if (st.countTokens() == dayCount * 5) {
			for (int i = 0; i < dayCount; i++) {
				avResults[i] = new AvDayResult();
				avResults[i].scanCount = Integer.parseInt(st.nextToken());
				avResults[i].threatCount = Integer.parseInt(st.nextToken());
				avResults[i].ignoredCount = Integer.parseInt(st.nextToken());
				
				bpResults[i] = new BpDayResult();
				bpResults[i].blockedCount = Integer.parseInt(st.nextToken());
				bpResults[i].warningCount = Integer.parseInt(st.nextToken());
			}
		}
	}
  
  	private static String readFile(File file) throws IOException {
	    FileInputStream fis = new FileInputStream(file);
	
	    StringBuffer sbuf = new StringBuffer("");
	    byte[] buf = new byte[1024];
	    int len;
	    try {
	        while ((len = fis.read(buf)) != -1) {
	            sbuf.append(new String(buf, 0, len));
	        }
	    } finally {
	        fis.close();

	    }
	    
	    return sbuf.toString();
	}
}
