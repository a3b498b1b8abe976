package app.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * HTTP transport of the requests to the update server (MMT) that are not update downloads: the
 * remote-settings file, the remote-settings response and the anti-theft reply. The builder gives
 * the URLs and parameters; the network part opens the connections.
 */
public final class SettingsRequestSender {
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    public final UpdateRequestBuilder builder;
    public final Network network = new Network();

    public SettingsRequestSender(Context context) {
        builder = new UpdateRequestBuilder(context);
    }

    /**
     * Appends the parameters to the URL as a query. The values must already be URL-encoded (see
     * UpdateRequestBuilder.encodeParameters).
     */
    public static String buildUrl(String url, Hashtable<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * Returns the body of a 200 answer, or null for any other status.
     */
    public InputStream readResponse(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        return connection.getInputStream();
    }

    public static final class Network {

        /** Opens a GET connection, not yet connected. */
        public HttpURLConnection openConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            return connection;
        }

        /** Opens a POST connection whose parameters travel in the URL; the body is empty. */
        public HttpURLConnection openPostConnection(URL url) throws IOException {
            HttpURLConnection connection = openConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(0);
            connection.getOutputStream().close();
            return connection;
        }
    }
}
