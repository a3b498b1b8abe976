package app.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

/**
 * The upload scan's HTTP client: sends a file (or asks for the scan options) and keeps the reply's
 * status, headers and body, with the byte and time counters the statistics read. The status of
 * every reply waits in pendingEntries until the statistics take it.
 */
public final class ScanState {
    /** How a send ended; OK means a reply was read, whatever its status. */
    public enum Entry {
        OK("ok"),
        READ_TIMEOUT("read timeout"),
        CANT_CONNECT("can't connect"),
        CANCELLED("cancelled"),
        SERVER_NOT_TRUSTED("server not trusted"),
        NO_CONTENT("no content"),
        UNEXPECTED_100("unexpected 100"),
        UNEXPECTED_CLOSE("unexpected close"),
        MALFORMED_REPLY("malformed reply");

        public final String label;

        Entry(String label) {
            this.label = label;
        }
    }

    private static final int TIMEOUT_MILLIS = 60000;

    public int attempt;
    public String userAgent;
    public boolean debug;
    public boolean keepAlive;
    /** The origin of the service the requests go to. */
    public String baseUrl;
    public final Map<String, String> extraHeaders = new HashMap<String, String>();
    public int statusCode;
    /** Reply headers, by case-insensitive name. */
    public Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    public byte[] responseBody = new byte[0];
    public boolean resumed;
    public long bytesTransferred;
    public long uploadMillis;
    public long downloadMillis;
    public final List<Integer> pendingEntries = new ArrayList<Integer>();
    public boolean cancelled;
    private HttpURLConnection current;

    /** True when every character lies strictly between low and high and is not forbidden. */
    public static boolean isValid(String text, int low, int high, String forbidden) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= low || c >= high || forbidden.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** Uploads the file's bytes. */
    public Entry send(URI uri, File file) {
        return exchange(uri, file);
    }

    /** Asks the service without a body. */
    public Entry send(URI uri) {
        return exchange(uri, null);
    }

    /** Aborts the transfer in progress; cancelled must be set first. */
    public synchronized void notifyCancelled() {
        if (current != null) {
            current.disconnect();
        }
    }

    private Entry exchange(URI uri, File file) {
        attempt++;
        statusCode = 0;
        bytesTransferred = 0;
        uploadMillis = 0;
        downloadMillis = 0;
        responseBody = new byte[0];
        responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        resumed = false;
        if (debug) {
            AppLog.LogChannel.log("sb request " + attempt + " to " + baseUrl + ": " + uri);
        }
        HttpURLConnection connection;
        try {
            synchronized (this) {
                if (cancelled) {
                    return Entry.CANCELLED;
                }
                connection = (HttpURLConnection) uri.toURL().openConnection();
                current = connection;
            }
        } catch (IOException e) {
            return Entry.CANT_CONNECT;
        } catch (IllegalArgumentException e) {
            return Entry.MALFORMED_REPLY;
        }
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long started = System.currentTimeMillis();
            if (file != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setFixedLengthStreamingMode(file.length());
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = connection.getOutputStream();
                    byte[] buffer = new byte[64000];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        bytesTransferred += n;
                    }
                    out.close();
                } catch (IOException e) {
                    connection.disconnect();
                    throw e;
                } finally {
                    in.close();
                }
            }
            uploadMillis = System.currentTimeMillis() - started;
            started = System.currentTimeMillis();
            statusCode = connection.getResponseCode();
            if (statusCode < 0) {
                return Entry.MALFORMED_REPLY;
            }
            if (statusCode == 100) {
                return Entry.UNEXPECTED_100;
            }
            pendingEntries.add(Integer.valueOf(statusCode));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream body = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = body.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    body.close();
                }
                responseBody = out.toByteArray();
            }
            downloadMillis = System.currentTimeMillis() - started;
            return Entry.OK;
        } catch (SocketTimeoutException e) {
            return cancelled ? Entry.CANCELLED : Entry.READ_TIMEOUT;
        } catch (SSLException e) {
            return Entry.SERVER_NOT_TRUSTED;
        } catch (ConnectException e) {
            return cancelled ? Entry.CANCELLED : Entry.CANT_CONNECT;
        } catch (UnknownHostException e) {
            return Entry.CANT_CONNECT;
        } catch (NoRouteToHostException e) {
            return Entry.CANT_CONNECT;
        } catch (IOException e) {
            return cancelled ? Entry.CANCELLED : Entry.UNEXPECTED_CLOSE;
        } finally {
            synchronized (this) {
                current = null;
            }
            if (!keepAlive) {
                connection.disconnect();
            }
        }
    }
}
