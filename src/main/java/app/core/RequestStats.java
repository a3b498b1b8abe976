/*
 * Tallies the outcomes of scan requests. addResults counts each ScanState.Entry in a MergedStats
 * into its matching counter and counts HTTP error statuses from mergedValues. add merges another
 * RequestStats into this one, field by field.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class holding per scan request statistics
 */
public final class RequestStats {
	long cancelled;
	long cantConnect;
	long serverNotTrusted;
	long noContent;
	long unexpected100;
	long unexpectedClose;
	long malformedReply;
	long readTimeout;
	long httpErrors;
	
	final void add(RequestStats other) {
		cancelled += other.cancelled;
		cantConnect += other.cantConnect;
		serverNotTrusted += other.serverNotTrusted;
		noContent += other.noContent;
		unexpected100 += other.unexpected100;
		unexpectedClose += other.unexpectedClose;
		malformedReply += other.malformedReply;
		readTimeout += other.readTimeout;
		httpErrors += other.httpErrors;
	}
	
	final void addResults(MergedStats merged) {
		
		Iterator i = ((ArrayList) merged.entries).iterator();
		while(i.hasNext()) {
			
			ScanState.Entry request = (ScanState.Entry) i.next();
			// An entry value with no case here falls to default and is not counted; a null entry
			// makes the switch throw NullPointerException.
			switch(request) {
			case CANCELLED:
				cancelled++;
				break;
				
			case CANT_CONNECT:
				cantConnect++;
				break;
				
			case SERVER_NOT_TRUSTED:
				serverNotTrusted++;
				break;
				
			case NO_CONTENT:
				noContent++;
				break;
				
			case UNEXPECTED_100:
				unexpected100++;
				break;
				
			case UNEXPECTED_CLOSE:
				unexpectedClose++;
				break;
				
			case MALFORMED_REPLY:
				malformedReply++;
				break;
				
			case READ_TIMEOUT:
				readTimeout++;
				break; 
				
			default:
				break;
			}
		}
		
		//HTTP errors
		Iterator it = merged.mergedValues.iterator();
		while(it.hasNext()) {
			int status = ((Integer) it.next()).intValue();
			// Statuses of 400 and above count as HTTP errors except 429 and 413; for example 404
			// and 500 are counted, while 413, 429 and 399 are not.
			if(status > 399) {
				 if(status != 429 && status != 413)
					 httpErrors++;
			}
		}
		
	}

}
