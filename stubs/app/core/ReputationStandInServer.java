// Stand-in for the URL-reputation service (its token "doorman" and its URL-rating API), which the
// app reaches over the network. It listens on 127.0.0.1 only. The doorman is a sign-in front door:
// it grants a token (an API key) to any request that asks for the lorsp/ur API with credentials.
// The rating API answers, for a URL posted as {"u1": url}, the categories that were set for the
// URL's host with setRating; a host with none gets an empty category map.
package app.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReputationStandInServer {
    private final HttpServer server;
    private final Set<String> issuedKeys = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Map<String, Integer>> ratings = Collections.synchronizedMap(new HashMap<String, Map<String, Integer>>());
    private final Map<String, Long> ttls = Collections.synchronizedMap(new HashMap<String, Long>());
    /** Every URL the rating API was asked about, in order. */
    public final java.util.List<String> ratedUrls = Collections.synchronizedList(new java.util.ArrayList<String>());
    /** How many tokens the doorman granted. */
    public volatile int tokenRequests;

    public ReputationStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/doorman/v1/tokens", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleDoorman(exchange);
            }
        });
        server.createContext("/lorsp/ur", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRating(exchange);
            }
        });
        server.start();
    }

    /** The doorman address to give the app (the LORSP_DOORMAN_URL setting). */
    public String getDoormanUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/doorman/v1/tokens";
    }

    /** Sets the category scores the rating API answers for the host, with a cache ttl in ms (0 = none). */
    public void setRating(String host, Map<String, Integer> categories, long ttlMillis) {
        ratings.put(host, categories);
        ttls.put(host, ttlMillis);
    }

    /** Withdraws every granted token, so the next rating request is refused with 401. */
    public void expireTokens() {
        issuedKeys.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleDoorman(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            JSONObject credentials = request.optJSONObject("credentials");
            if (!request.has("request_apis") || !request.getJSONObject("request_apis").has("lorsp")
                    || credentials == null || credentials.optString("username").isEmpty()) {
                send(exchange, 403, "{}");
                return;
            }
            String key = UUID.randomUUID().toString();
            issuedKeys.add(key);
            tokenRequests++;
            JSONObject ur = new JSONObject()
                    .put("ttl", 3600)
                    .put("service_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/lorsp/ur")
                    .put("headers", new JSONObject())
                    .put("params", new JSONObject().put("apikey", key));
            JSONObject answer = new JSONObject().put("allowed_apis",
                    new JSONObject().put("lorsp", new JSONObject().put("ur", ur)));
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{}");
        }
    }

    private void handleRating(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String key = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("apikey=")) {
                    key = java.net.URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
        }
        if (key == null || !issuedKeys.contains(key)) {
            send(exchange, 401, "{}");
            return;
        }
        try {
            String url = new JSONObject(read(exchange.getRequestBody())).getString("u1");
            ratedUrls.add(url);
            String host = URI.create(url).getHost();
            Map<String, Integer> categories = host == null ? null : ratings.get(host);
            JSONObject c = new JSONObject();
            if (categories != null) {
                for (Map.Entry<String, Integer> entry : categories.entrySet()) {
                    c.put(entry.getKey(), entry.getValue().intValue());
                }
            }
            JSONObject u1 = new JSONObject().put("c", c);
            Long ttl = host == null ? null : ttls.get(host);
            if (ttl != null && ttl > 0) {
                u1.put("ttl", String.valueOf(ttl));
            }
            send(exchange, 200, new JSONObject().put("u1", u1).toString());
        } catch (JSONException | IllegalArgumentException e) {
            send(exchange, 400, "{}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
