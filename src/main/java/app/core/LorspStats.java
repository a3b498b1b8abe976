package app.core;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Totals of the cloud look-up (LORSP) requests: counts and bytes as RequestStats2 keeps them, and
 * the round-trip times, the new ones as a list and the stored ones as a histogram.
 */
final class LorspStats {
    long totalCount;
    long bytesSent;
    long bytesReceived;
    /** Failed requests (RequestStats2's TYPE_SECOND). */
    long firstTypeCount;
    /** Busy or unfinished requests (RequestStats2's TYPE_THIRD). */
    long thirdTypeCount;
    /** Round-trip times in ms recorded since the histogram was last built. */
    final ArrayList collectedValues = new ArrayList();
    final LatencyHistogram rttHist = new LatencyHistogram();

    final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("queries", totalCount);
        json.put("tx_bytes", bytesSent);
        json.put("rx_bytes", bytesReceived);
        json.put("errors", firstTypeCount);
        json.put("timeouts", thirdTypeCount);
        LatencyHistogram hist = new LatencyHistogram();
        hist.add(rttHist);
        hist.addMeasurements(collectedValues);
        json.put("rtt_hist", hist.toJson());
        return json;
    }
}
