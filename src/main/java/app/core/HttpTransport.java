package app.core;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP client that the push SDK's requests go through, with fixed time-outs.
 */
public final class HttpTransport {
    private static final int TIMEOUT_MILLIS = 30000;

    final HttpClient client;

    public HttpTransport() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        client = HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties().build();
    }
}
