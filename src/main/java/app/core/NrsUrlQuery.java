package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the URL-rating service about one reduced URL: POST {"u1":url} to the service URL with the
 * API key as a query parameter and the doorman's headers. status is 1 for an answer, 4 when the
 * key or token was refused, 2 for any other failure; execute returns the body in each case it has
 * one.
 */
public final class NrsUrlQuery {
    private final String apiKey;
    private final String serviceUrl;
    private final String url;
    private final String deviceId;
    private final Map headers;
    int status;

    public NrsUrlQuery(String apiKey, String serviceUrl, String url, String deviceId, Map headers) {
        this.apiKey = apiKey;
        this.serviceUrl = serviceUrl;
        this.url = url;
        this.deviceId = deviceId;
        this.headers = headers;
    }

    public String execute() {
        status = 2;
        if (serviceUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String target = serviceUrl;
            if (apiKey != null) {
                target += (target.indexOf('?') < 0 ? "?" : "&") + "apikey=" + URLEncoder.encode(apiKey, "UTF-8");
            }
            byte[] body = new JSONObject().put("u1", url).toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (deviceId != null) {
                connection.setRequestProperty("User-Agent", deviceId);
            }
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry header = (Map.Entry) it.next();
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                status = 4;
            } else if (code / 100 == 2) {
                status = 1;
            }
            InputStream in = status == 1 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? null : DoormanQuery.readAll(in);
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
