package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP request to a cloud service, with its reply and counters. send returns 0 on a 2xx reply,
 * 102 when the service refuses the credentials (401), 104 on a failure worth retrying (no
 * connection, 408, 5xx), 103 when aborted and 100 for any other reply.
 */
public final class ConnectionHolder {
    private final URL url;
    private final int timeoutMillis;
    private final String contentType;
    private final HashMap headers;
    private final String userAgent;

    public boolean aborted = false;
    public HttpURLConnection urlConnection;
    public int responseCode = 0;
    public final StringBuilder responseBody = new StringBuilder();
    public boolean successful = false;
    public long bytesReceived;
    public long bytesSent;
    public long latency;
    public long queueTime;
    public long idleTime;

    public ConnectionHolder(URL url, int timeoutMillis, String contentType, HashMap headers, String userAgent) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.contentType = contentType;
        this.headers = headers;
        this.userAgent = userAgent;
    }

    /** Sends the body with POST, or a GET when the body is empty. An unknown host is thrown. */
    public int send(String body, int attempt) throws java.net.UnknownHostException {
        long created = System.currentTimeMillis();
        responseBody.setLength(0);
        successful = false;
        if (url == null) {
            return 100;
        }
        HttpURLConnection connection;
        try {
            synchronized (this) {
                if (aborted) {
                    return 103;
                }
                connection = (HttpURLConnection) url.openConnection();
                urlConnection = connection;
            }
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry header = (Map.Entry) it.next();
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            long started = System.currentTimeMillis();
            queueTime = started - created;
            if (body != null && body.length() > 0) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType == null || contentType.length() == 0 ? "application/json" : contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                bytesSent = bytes.length;
            } else {
                bytesSent = 0;
            }
            responseCode = connection.getResponseCode();
            latency = System.currentTimeMillis() - started;
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = new byte[0];
            if (in != null) {
                try {
                    reply = readAll(in);
                } finally {
                    in.close();
                }
            }
            bytesReceived = reply.length;
            responseBody.append(new String(reply, "UTF-8"));
            idleTime = System.currentTimeMillis() - started - latency;
        } catch (java.net.UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            synchronized (this) {
                return aborted ? 103 : 104;
            }
        } finally {
            synchronized (this) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
        }
        if (responseCode >= 200 && responseCode < 300) {
            successful = true;
            return 0;
        }
        if (responseCode == 401) {
            return 102;
        }
        if (responseCode == 408 || (responseCode >= 500 && responseCode < 600)) {
            return 104;
        }
        return 100;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
