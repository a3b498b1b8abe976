package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Totals of the token service (doorman) requests, by status code and by the exceptions met.
 */
final class DoormanStats {
    long requestCount;
    long retryCount;
    long bytesSent;
    long bytesReceived;
    long connectMillis;
    long readMillis;
    long writeMillis;
    long totalMillis;
    long errorCount;
    long status200Count;
    long status400Count;
    long status401Count;
    long status403Count;
    long status429Count;
    long status5xxCount;
    long statusOtherCount;
    long socketTimeoutExceptions;
    long socketExceptions;
    long endOfFileExceptions;
    long keyManagementExceptions;
    long noSuchAlgorithmExceptions;
    long certificateExceptions;

    final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("queries", requestCount);
        json.put("timeouts", retryCount);
        json.put("errors", errorCount);
        JSONObject codes = new JSONObject();
        codes.put("200", status200Count);
        codes.put("400", status400Count);
        codes.put("401", status401Count);
        codes.put("403", status403Count);
        codes.put("429", status429Count);
        codes.put("5xx", status5xxCount);
        codes.put("other", statusOtherCount);
        json.put("return_codes", codes);
        JSONObject exceptions = new JSONObject();
        exceptions.put("socket_timeout_exceptions", socketTimeoutExceptions);
        exceptions.put("socket_exceptions", socketExceptions);
        exceptions.put("end_of_file_exceptions", endOfFileExceptions);
        exceptions.put("key_management_exceptions", keyManagementExceptions);
        exceptions.put("no_such_algorithm_exceptions", noSuchAlgorithmExceptions);
        exceptions.put("certificate_exceptions", certificateExceptions);
        json.put("query_exceptions", exceptions);
        return json;
    }
}
