// Stand-in for the cloud services of the scan engine: the token service (the sign-in front door,
// which grants a token for the credentials it is sent), the hash lookup, the file upload scan and
// the detection report. It listens on 127.0.0.1; point the app at it by setting ULSETT_z25 (the
// token service address) to tokenUrl(). Verdicts come from a signature table (SHA-1 to name and
// kind) that its user fills, plus the standard anti-virus test file.
package app.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanCloudStandIn {
    private static final String TEST_FILE_TEXT = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private static final long TTL_SECONDS = 3600L;

    /** A known hash: its infection name and whether it is malware or grayware. */
    public static final class Signature {
        public final String name;
        public final boolean grayware;

        public Signature(String name, boolean grayware) {
            this.name = name;
            this.grayware = grayware;
        }
    }

    public final Map<String, Signature> signatures = new ConcurrentHashMap<String, Signature>();
    public final Map<String, String> cleanHashes = new ConcurrentHashMap<String, String>();
    /** The detection reports received, as sent. */
    public final java.util.List<String> reports = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
    private final HashSet<String> tokens = new HashSet<String>();
    private final HttpServer server;

    public ScanCloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/doorman/v1/tokens", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                grantTokens(exchange);
            }
        });
        server.createContext("/scan/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                scan(exchange);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String tokenUrl() {
        return baseUrl() + "/doorman/v1/tokens";
    }

    public void stop() {
        server.stop(0);
    }

    /** Grants every requested API to a request that carries credentials. */
    private void grantTokens(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            if (!request.has("credentials")) {
                reply(exchange, 400, null);
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.add(token);
            }
            JSONObject allowed = new JSONObject();
            JSONObject apis = request.getJSONObject("request_apis");
            for (Iterator<String> names = apis.keys(); names.hasNext(); ) {
                String category = names.next();
                JSONObject services = new JSONObject();
                String[] serviceNames = "scan".equals(category) ? new String[] {"hash", "fso", "gen", "report"} : new String[] {"urlping"};
                for (String service : serviceNames) {
                    JSONObject grant = new JSONObject();
                    grant.put("ttl", TTL_SECONDS);
                    grant.put("service_url", baseUrl() + "/" + category + "/" + service);
                    grant.put("headers", new JSONObject().put("Authorization", "Bearer " + token));
                    // the upload scan carries its grant in the query, the other services in a header
                    grant.put("params", new JSONObject().put("token", token));
                    services.put(service, grant);
                }
                allowed.put(category, services);
            }
            reply(exchange, 200, new JSONObject().put("allowed_apis", allowed).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 400, null);
        }
    }

    private void scan(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String query = exchange.getRequestURI().getQuery();
        boolean known = false;
        synchronized (tokens) {
            for (String param : query == null ? new String[0] : query.split("&")) {
                known |= param.startsWith("token=") && tokens.contains(param.substring(6));
            }
            known |= auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
        }
        if (!known) {
            reply(exchange, 401, null);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = readBody(exchange);
        if (path.endsWith("/hash")) {
            lookup(exchange, body);
        } else if (path.endsWith("/report")) {
            reports.add(new String(body, StandardCharsets.UTF_8));
            reply(exchange, 204, null);
        } else if (body.length == 0) {
            // an options request: no skeleton recipe is offered, so the client keeps its default
            reply(exchange, 204, null);
        } else {
            upload(exchange, body);
        }
    }

    /** {"hashes":[sha1...]} gives {"results":[{"sha1","status","name","ttl"}]}. */
    private void lookup(HttpExchange exchange, byte[] body) throws IOException {
        try {
            JSONArray hashes = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("hashes");
            JSONArray results = new JSONArray();
            for (int i = 0; i < hashes.length(); i++) {
                String sha1 = hashes.getString(i).toLowerCase(Locale.US);
                JSONObject result = new JSONObject().put("sha1", sha1);
                Signature signature = signatures.get(sha1);
                if (signature != null) {
                    result.put("status", signature.grayware ? "grayware" : "infected").put("name", signature.name).put("ttl", TTL_SECONDS);
                } else if (cleanHashes.containsKey(sha1)) {
                    result.put("status", "clean").put("ttl", TTL_SECONDS);
                } else {
                    result.put("status", "unknown");
                }
                results.put(result);
            }
            reply(exchange, 200, new JSONObject().put("results", results).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 400, null);
        }
    }

    /** An uploaded file: 200 with the verdict headers when it is known bad, else 204. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String sha1 = sha1(body);
        Signature signature = signatures.get(sha1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (signature == null && text.startsWith(TEST_FILE_TEXT) && text.substring(TEST_FILE_TEXT.length()).trim().isEmpty()) {
            signature = new Signature("EICAR-AV-Test", false);
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Expires", format.format(new Date(System.currentTimeMillis() + TTL_SECONDS * 1000L)));
        if (signature == null) {
            reply(exchange, 204, null);
            return;
        }
        exchange.getResponseHeaders().add("X-TelteNo-Scan-Result", signature.grayware ? "grayware" : "infected");
        exchange.getResponseHeaders().add("X-TelteNo-Infection-Name", signature.name);
        reply(exchange, 200, new byte[0]);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null || body.length == 0 || status == 204) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
