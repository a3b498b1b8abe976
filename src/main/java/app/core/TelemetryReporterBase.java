package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads a telemetry report as JSON to the telemetry service that the probe source names for
 * the report's type.
 */
public abstract class TelemetryReporterBase {
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * POSTs the report; true when the service accepted it (2xx). A refused token is dropped, so
     * that the next send asks for a new one.
     */
    protected final boolean send(ProbeSource probeSource, JSONObject report, String type) throws IOException {
        StringBuilder address;
        try {
            address = new StringBuilder(probeSource.buildUrl("telemetry", type));
        } catch (NetworkException | UnauthorizedException e) {
            throw new IOException("no telemetry service: " + e);
        }
        Map params = probeSource.getParams("telemetry", type);
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                address.append(address.indexOf("?") < 0 ? '?' : '&')
                        .append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            Map headers = probeSource.getHeaders("telemetry", type);
            if (headers != null) {
                for (Object o : headers.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            byte[] body = report.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                probeSource.onUnauthorized();
            }
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
