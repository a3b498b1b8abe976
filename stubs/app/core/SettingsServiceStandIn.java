// Stand-in for the settings server that CosmosService talks to, with its token service. It listens
// on 127.0.0.1; point the app at it by storing baseUrl() under the default preference
// "cosmos_base_url" (the app asks for tokens at its /token by default). A POST to /token with the
// client's credentials (client_uuid, client_password) is granted a new access token. GET /settings
// with a granted bearer token is answered {"data": settings} with an ETag drawn from the settings,
// or 304 with no body when If-None-Match carries that ETag; an unknown token gets 401.
package app.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class SettingsServiceStandIn {
    /** The merged settings it serves, a JSON object. */
    public volatile String settings = "{}";
    /** Each request's path and the status it was answered with, in order. */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final HttpServer server;

    public SettingsServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/token", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                grantToken(exchange);
            }
        });
        server.createContext("/settings", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveSettings(exchange);
            }
        });
        server.start();
    }

    /** The address to store under "cosmos_base_url". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void grantToken(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        try {
            JSONObject request = new JSONObject(body);
            if (!request.has("client_uuid") || !request.has("client_password")) {
                reply(exchange, 400, null);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            reply(exchange, 200, "{\"access_token\":\"" + token + "\"}");
        } catch (JSONException e) {
            reply(exchange, 400, null);
        }
    }

    private void serveSettings(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            reply(exchange, 401, null);
            return;
        }
        String held = settings;
        String etag = "\"" + Integer.toHexString(held.hashCode()) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            reply(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().add("ETag", etag);
        reply(exchange, 200, "{\"data\":" + held + "}");
    }

    private void reply(HttpExchange exchange, int status, String body) throws IOException {
        answers.add(exchange.getRequestURI().getPath() + " " + status);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
