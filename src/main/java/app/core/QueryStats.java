/*
 * Counters for queries, traffic bytes, timeouts and errors, with an error breakdown.
 */
package app.core;

public final class QueryStats {
	long skeletonQueries;
	long rxBytes;
	long txBytes;
	long totalQueries;
	long timeouts;
	long totalErrors;
	RequestStats errorSummary
	    = new RequestStats();
}
