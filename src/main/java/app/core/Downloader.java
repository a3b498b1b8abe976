package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Talks to the update/activation (MMT) server: posts the parameters UpdateRequestBuilder makes for
 * a message to the URL it gives and hands back the answer's body. The status of the last answer
 * stays in lastResponse.
 */
public final class Downloader {
    private static final int TIMEOUT_MS = 30000;

    private final UpdateRequestBuilder builder;
    public final Response lastResponse = new Response();

    public Downloader(Context context) {
        this.builder = new UpdateRequestBuilder(context);
    }

    /** A message to send. kind 1 is activation/update, 4 the promotion messages, 5 the software. */
    public static final class Request {
        public final int kind;
        public MmtMessageType type;
        /** The activation key typed or received; null for an update. */
        public String key;
        /** An activation XML to send along; null for none. */
        public String actxml;

        public Request(int kind) {
            this.kind = kind;
            this.type = kind == 4 ? MmtMessageType.mmtPromotionMessage
                    : kind == 5 ? MmtMessageType.mmtSoftwareDownload : MmtMessageType.mmtUpdate;
        }
    }

    public static final class Response {
        public int statusCode;
    }

    /** The answer's body, or null when the server answers with an HTTP error (see lastResponse). */
    public InputStream openStream(Request request) throws IOException {
        synchronized (builder) {
            builder.m_avsIdCode = request.key;
            Hashtable<String, String> parameters = builder.getParameters(request.type);
            if (request.actxml != null) {
                parameters.put("ACTXML", java.net.URLEncoder.encode(request.actxml, "UTF-8"));
            }
            return post(builder.getUrl(request.type), parameters);
        }
    }

    /**
     * Confirms to the server that the values of its answer were stored: the acceptance message for
     * a key activation or for an update. Returns the answer's body or null on an HTTP error.
     */
    public InputStream fetchActivation(boolean keyActivation, Hashtable<String, String> values) throws IOException {
        synchronized (builder) {
            builder.m_productProperties = values;
            MmtMessageType type = keyActivation ? MmtMessageType.mmtActivateKeyAccept : MmtMessageType.mmtUpdateKeyAccept;
            return post(builder.getUrl(type), builder.getParameters(type));
        }
    }

    /** Copies what is available of in to out; the byte count, or -1 at the end. */
    public int readChunk(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read = in.read(buffer);
        if (read > 0) {
            out.write(buffer, 0, read);
        }
        return read;
    }

    private InputStream post(String url, Hashtable<String, String> parameters) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (parameters != null) {
            boolean first = true;
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (!first) {
                    body.write('&');
                }
                first = false;
                // The builder has URL-encoded the values already.
                body.write((entry.getKey() + "=" + entry.getValue()).getBytes("UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = connection.getOutputStream();
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
            lastResponse.statusCode = connection.getResponseCode();
            if (lastResponse.statusCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }
}
