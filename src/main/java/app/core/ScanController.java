package app.core;

import app.core.AppContextProvider.ScanResult;
import app.core.ReputationLookup.RequestKind;
import app.core.ScanStats.ScanStatsLevel;
import app.core.ScanStats.ScanStatsResult;
import app.core.ViewModeHolder.ViewMode;

import com.telteno.ufo.Infection;

import java.util.ArrayList;

/**
 * Analyzes the objects to scan, scans data from the remote server and interprets the scan result.
 */
public final class ScanController {
	private boolean cancelled = false;
	public final ReputationLookup engine;
	public RetryBackoff chained = null;
	
	/**
	 * Instantiates a new scan controller.
	 *
	 * @param engine the {@link ReputationLookup} to use
	 */
	public ScanController(ReputationLookup engine) {
		this.engine = engine;
	}
	
	/**
	 * Infected results get FULL or PARTIAL depending on full. Clean results are graded by mode,
	 * and HEURISTIC always gives CLEAN_SKIPPED. Any other result leaves stats unchanged.
	 */
	private static void applyResult(ScanStats stats, ViewModeHolder cfResult, boolean full) {
		if (cfResult.result == ScanResult.INFECTED) {
			stats.result = ScanStatsResult.INFECTED;
			
			if (full) {
				stats.level = ScanStatsLevel.FULL;
			} else {
				stats.level = ScanStatsLevel.PARTIAL;
			}
		} else if (cfResult.result == ScanResult.INFECTED_PUA) {
			stats.result = ScanStatsResult.INFECTED_PUA;
			
			if (full) {
				stats.level = ScanStatsLevel.FULL;
			} else {
				stats.level = ScanStatsLevel.PARTIAL;
			}
		} else if (cfResult.result == ScanResult.CLEAN) {
			stats.result = ScanStatsResult.CLEAN;
			
			switch (cfResult.mode) {
				case NORMAL:
					if (full) {
						stats.level = ScanStatsLevel.CLEAN_FULL;
					} else {
						stats.level = ScanStatsLevel.CLEAN_PARTIAL;
					}
					break;
				case ARCHIVE:
					if (full) {
						stats.level = ScanStatsLevel.CLEAN_FULL_ALT;
					} else {
						stats.level = ScanStatsLevel.CLEAN_PARTIAL_ALT;
					}
					break;
				case HEURISTIC:
					stats.level = ScanStatsLevel.CLEAN_SKIPPED;
					break;
				default:
					break;
			}
		}
	}
	
	//start scan
	public final ScanResult scan(CachedFile file, Infection infection, RetryBackoff retry, ScanStats stats) {
		// A cancel requested before this call is cleared here.
		this.setCancelled(false);
		synchronized (engine) {
			engine.cancelled = false;
		}
		
		// UNKNOWN is not final, so when the offline setting is off the scan goes on to the online
		// loop.
		ViewModeHolder cfResult = new ViewModeHolder(ScanResult.UNKNOWN, ViewMode.NORMAL);
		
		//create the packet content -> all entries
		ArrayList<ScanItem> entries = CommandRequest.collect(file);
		
		UltralightSettings settings = UltralightSettings.getInstance();
		
		//first scan offline scan
		if (settings.getBoolean("ULSETT_z2")) {
			ReputationLookup.cache.clear();
			// check cache for file status and unpack status
			for (ScanItem en : entries) {
				// Entries with a null or empty path are not looked up.
				if (en.path != null && en.path.length() != 0) {
					CacheEntry cachedData = ReputationLookup.cache.get(en.path);
					
					if (cachedData != null) {
						en.status = cachedData.status;
						en.fileName = cachedData.fileName;
						en.extra = cachedData.extra;
						
						if (cachedData.source == 2) {
							en.cached = true;
						}
					}
				}
			}
			cfResult = CommandRequest.execute(file, entries, infection);
		}
		
		AppLog.LogChannel.log("cfr: " + cfResult.result.label + " " + cfResult.mode.description);
		
		//This is offline scan -- provide the result back !! 
		if (cfResult.result == ScanResult.CANCELLED || cfResult.result == ScanResult.CLEAN ||
		    cfResult.result == ScanResult.INFECTED || cfResult.result == ScanResult.INFECTED_PUA) { 
			//apply stats
			applyResult(stats, cfResult, true);
			
			// Final offline results are recorded at full level.
			return cfResult.result;
		}
		
		
		//first request outcome
		RequestKind firstOperation = new RequestKind(RequestKind.Outcome.STOPPED, 0, 0, 0);
		//offline scan not successful, do we retry?
		boolean retryAllowed = !this.isCancelled();
		
		NetworkMonitor activeNetMonitor = NetworkMonitor.getInstance();
		
		// while online scan result is not final, and retry is allowed
		while (retryAllowed) {
			//if network is up and running!
			if (activeNetMonitor.isOnline(AppContextProvider.getContext())) {
				
				// Every pass sends the full entry list again.
				firstOperation = engine.run(entries);
				
				// Stats categories: errors count as second, busy or started as third, and
				// everything else as first.
				int firstRequestKind = RequestStats2.RequestKind.TYPE_FIRST;
				
				switch (firstOperation.outcome) {
					case SCANNING_ERROR:
					case SERVER_ERROR:
					case CONNECTION_ERROR:
						firstRequestKind = RequestStats2.RequestKind.TYPE_SECOND;
						break;
					case BUSY:
					case STARTED:
						firstRequestKind = RequestStats2.RequestKind.TYPE_THIRD;
						break;
					case DONE:
					case SUCCESS:
						firstRequestKind = RequestStats2.RequestKind.TYPE_FIRST;
						break;
					default:
						break;
				}
				
				// Authentication failures add no request statistics.
				if (firstOperation.outcome != RequestKind.Outcome.AUTH_FAILED) {
					
					long sent = firstOperation.sent;
					long received = firstOperation.received;
					long total = firstOperation.total;
					
					//set the current request status
					if (stats.requestStats == null) {
						stats.requestStats = new RequestStats2(firstRequestKind, sent, received, total);
					} else { //store the requests statistics !!
						stats.requestStats.record(firstRequestKind, sent, received, total);
					}
				}
			} else {
				firstOperation.outcome = RequestKind.Outcome.STOPPED;
			}
			
			// Entries are evaluated again after every request, whatever the outcome.
			cfResult = CommandRequest.execute(file, entries, infection);
			
			if (cfResult.result == ScanResult.CANCELLED || cfResult.result == ScanResult.CLEAN || 
			    cfResult.result == ScanResult.INFECTED || cfResult.result == ScanResult.INFECTED_PUA) {
				
				break;
			}
			
			// Server errors, BUSY and STARTED retry only while retries remain and waitForRetry
			// returns true. Every other outcome ends the loop.
			switch (firstOperation.outcome) {
				case SCANNING_ERROR:
				case CONNECTION_ERROR:
				case DONE:
					retryAllowed = false;
					break;
				case SERVER_ERROR:
				case BUSY:
				case STARTED:
					retryAllowed = retry != null && retry.remainingRetries > 0;
					if (retryAllowed) {
						// The retry object is exposed in chained only while the wait is running.
						this.chained = retry;
						retryAllowed = this.chained.waitForRetry();
						this.chained = null;
					}					
					break;
				default:
					retryAllowed = false;
					break;
			}
		}
		
		AppLog.LogChannel.log("fr: " + cfResult.result.label + " " + cfResult.mode.description);
		
		// DONE or a cancel reports CANCELLED even when a verdict was reached.
		if (firstOperation.outcome == RequestKind.Outcome.DONE || this.isCancelled()) {		
			return ScanResult.CANCELLED;
		} else if (firstOperation.outcome == RequestKind.Outcome.EXPIRED) {
			return ScanResult.EXPIRED;
		} else if (firstOperation.outcome == RequestKind.Outcome.AUTH_FAILED) {
			return ScanResult.AUTHENTICATION_ERROR;
		} 

		//checking the result status !!
		boolean fullResultExists = cfResult.result == ScanResult.CANCELLED ||
			                       cfResult.result == ScanResult.CLEAN ||
			                       cfResult.result == ScanResult.INFECTED ||
			                       cfResult.result == ScanResult.INFECTED_PUA;
		
		// A non-final verdict counts as ERROR unless the last request succeeded.
		if (!fullResultExists && firstOperation.outcome != RequestKind.Outcome.SUCCESS) {
			return ScanResult.ERROR;
		}

		// Results obtained online are recorded at partial level.
		applyResult(stats, cfResult, false);
		
		return cfResult.result;
	}
	
	
	/**
	 * Synchronized so a cancel set from another thread is seen here.
	 */
	private synchronized boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Sets whether the ongoing scan operation is cancelled.
	 * @param value -- is cancel ?
	 */
	public final synchronized void setCancelled(boolean value) {
		this.cancelled = value;
	}
}
