/*
 * Gathers query counters, a round-trip latency histogram, error counts and return-code counts, and
 * toJson turns them into one nested JSON object.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

final class StatsReport {
	QueryStats queryStats
							= new QueryStats();
    LatencyHistogram rttHist
							  = new LatencyHistogram();
	RequestStats errorStats
		= new RequestStats();
	ReturnCodeStats returnCodeStats;
	/**
	 * Only returnCodeStats is created here; the other three are set at declaration, so every part
	 * is non-null on a new report.
	 */
	public StatsReport() {
		this.returnCodeStats
			= new ReturnCodeStats();
	}

	/**
	 * Top-level keys hold the query counters and rtt_hist, with error_summary and return_codes as
	 * nested objects; each counter is written as its long value.
	 */
	final JSONObject toJson()
			throws JSONException
	{
		QueryStats queries = this.queryStats;
		JSONObject json = new JSONObject();
		json.put("total_queries", queries.totalQueries);
		json.put("tx_bytes", queries.txBytes);
		json.put("rx_bytes", queries.rxBytes);
		json.put("total_errors", queries.totalErrors);
		json.put("timeouts", queries.timeouts);
		json.put("skeleton_queries", queries.skeletonQueries);
		json.put("rtt_hist", this.rttHist.toJson());
		// The error summary comes from this report's errorStats, not from the RequestStats held
		// inside queryStats.
		RequestStats errors = this.errorStats;
		JSONObject errorSummary = new JSONObject();
		errorSummary.put("cancelled", errors.cancelled);
		errorSummary.put("cant_connect", errors.cantConnect);
		errorSummary.put("server_not_trusted", errors.serverNotTrusted);
		errorSummary.put("no_content", errors.noContent);
		errorSummary.put("unexpected_100", errors.unexpected100);
		errorSummary.put("unexpected_close", errors.unexpectedClose);
		errorSummary.put("malformed_reply", errors.malformedReply);
		errorSummary.put("read_timeout", errors.readTimeout);
		// Key scan_returned_error takes the httpErrors count.
		errorSummary.put("scan_returned_error", errors.httpErrors);
		json.put("error_summary", errorSummary);
		ReturnCodeStats returnCodes = this.returnCodeStats;
		JSONObject returnCodesJson = new JSONObject();
		// Return codes are keyed by their code as a string and put in ascending code order, with
		// 5xx and unknown last.
		returnCodesJson.put("100", returnCodes.count100);
		returnCodesJson.put("200", returnCodes.count200);
		returnCodesJson.put("202", returnCodes.count202);
		returnCodesJson.put("204", returnCodes.count204);
		returnCodesJson.put("399", returnCodes.count399);
		returnCodesJson.put("400", returnCodes.count400);
		returnCodesJson.put("401", returnCodes.count401);
		returnCodesJson.put("408", returnCodes.count408);
		returnCodesJson.put("413", returnCodes.count413);
		returnCodesJson.put("429", returnCodes.count429);
		returnCodesJson.put("503", returnCodes.count503);
		returnCodesJson.put("5xx", returnCodes.count5xx);
		returnCodesJson.put("unknown", returnCodes.countUnknown);
		json.put("return_codes", returnCodesJson);
		return json;
	}
}
