// Stand-in for the remote-settings server that the licence information names: it serves the
// settings document (a SyncML file) that it holds to a download, and records the apply status that
// the app reports back. It listens on 127.0.0.1; point the app at it by storing downloadUrl() and
// responseUrl() as avupdate_services_remote_settings_download_url and
// avupdate_services_remote_settings_response_url in the licence information. Both requests carry
// the licence KEY and the FILE_ID in their query; the report adds the APPLY_STATUS.
package app.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteSettingsStandIn {
    /** The settings document it serves; while it is null a download gets 404. */
    public volatile String document;
    /** The downloads asked for, as "KEY FILE_ID". */
    public final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());
    /** The apply statuses reported, as "KEY FILE_ID APPLY_STATUS". */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public RemoteSettingsStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/settings", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/response", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                report(exchange);
            }
        });
        server.start();
    }

    public String downloadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
    }

    public String responseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/response";
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        downloads.add(query.get("KEY") + " " + query.get("FILE_ID"));
        String held = document;
        if (held == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = held.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        statuses.add(query.get("KEY") + " " + query.get("FILE_ID") + " " + query.get("APPLY_STATUS"));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
