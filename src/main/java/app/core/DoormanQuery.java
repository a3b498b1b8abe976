package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a DoormanRequest to the doorman URL and parses the allowed_apis of the answer. status is 1
 * when a config came back, 4 when the server refused the credentials, 2 for any other failure.
 */
public final class DoormanQuery {
    private final String serverUrl;
    private final String deviceId;
    private final DoormanRequest request;
    int status;

    public DoormanQuery(String serverUrl, String deviceId, DoormanRequest request) {
        this.serverUrl = serverUrl;
        this.deviceId = deviceId;
        this.request = request;
    }

    public DoormanConfig execute() {
        status = 2;
        if (serverUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = request.toJson().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (deviceId != null) {
                connection.setRequestProperty("User-Agent", deviceId);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                status = 4;
                return null;
            }
            if (code / 100 != 2) {
                return null;
            }
            String answer = readAll(connection.getInputStream());
            DoormanConfig config = new DoormanConfig(new JSONObject(answer).getJSONObject("allowed_apis"));
            status = 1;
            return config;
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        try {
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        return buffer.toString("UTF-8");
    }
}
