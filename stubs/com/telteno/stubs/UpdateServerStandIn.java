package com.telteno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the update/activation (MMT) server, which is the licence server: it listens on
 * 127.0.0.1 and refuses every request (HTTP 403, which UpdateManager reports as -22), so no key,
 * trial or update is ever granted. Point the app at it by storing url() under the default
 * preference "mmt_server_url".
 */
public final class UpdateServerStandIn implements HttpHandler {
    private final HttpServer server;
    private int requestCount;

    public UpdateServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to store under "mmt_server_url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/avs-web/AVS";
    }

    /** Requests answered so far. */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requestCount++;
        }
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // the request is read and dropped
        }
        in.close();
        byte[] body = "refused".getBytes("UTF-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
