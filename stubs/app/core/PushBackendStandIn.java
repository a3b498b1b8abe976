// Stand-in for the push backend with which the push SDK (PushSubscriber) subscribes the device's
// cloud-messaging token. It listens on 127.0.0.1; point the app at it by storing baseUrl() under
// the default preference "push_base_url". A subscription, a form POST to /subscribe with
// device_token and old_device_token, is answered {"pns_id": id}: a token keeps the push id that it,
// or the old token it replaces, had; a new device gets a new id. It keeps each device token with
// its push id.
package app.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PushBackendStandIn {
    /** The subscribed device tokens and their push ids. */
    public final Map<String, String> subscribers = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public PushBackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/subscribe", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                subscribe(exchange);
            }
        });
        server.start();
    }

    /** The address to store under "push_base_url". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void subscribe(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        in.close();
        String token = form.get("device_token");
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String pnsId = subscribers.get(token);
        String old = form.get("old_device_token");
        if (pnsId == null && old != null) {
            pnsId = subscribers.remove(old);
        }
        if (pnsId == null) {
            pnsId = UUID.randomUUID().toString();
        }
        subscribers.put(token, pnsId);
        byte[] body = ("{\"pns_id\":\"" + pnsId + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
