package app.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Builds the HTTP client that the push SDK's requests go through, with fixed time-outs. HTTPS
 * goes through the platform's own TLS sockets and host name check: the client library's TLS
 * factory needs Apache classes that Android's own, older copies hide.
 */
public final class HttpTransport {
    private static final int TIMEOUT_MILLIS = 30000;

    final HttpClient client;

    public HttpTransport() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        client = HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties()
                .setSSLSocketFactory(new PlatformTls()).build();
    }

    /** TLS sockets of the platform; the server's certificate must match the host name. */
    static final class PlatformTls implements LayeredConnectionSocketFactory {
        private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        /** A plain socket: TLS is layered on it once it is connected, named for the host. */
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket connected = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                connected.bind(localAddress);
            }
            connected.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(connected, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            return checked((SSLSocket) factory.createSocket(socket, target, port, true), target);
        }

        private static Socket checked(SSLSocket socket, String hostName) throws IOException {
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, socket.getSession())) {
                socket.close();
                throw new SSLException("Certificate does not match " + hostName);
            }
            return socket;
        }
    }
}
