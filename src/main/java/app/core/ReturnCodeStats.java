/*
 * Per-return-code counters, with extra buckets for 5xx and unknown codes, read by StatsReport.
 */
package app.core;

public final class ReturnCodeStats {
	long count200;
	long count204;
	long count202;
	long count100;
	long count399;
	long count401;
	long count503;
	long count413;
	long count408;
	long count5xx;
	long countUnknown;
	long count429;
	long count400;
}
