package app.core;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Runs the push SDK's POST requests on a background task, with retries.
 */
public final class HttpRequester {
    public final Object httpClient;

    public HttpRequester(HttpTransport transport) {
        this.httpClient = transport.client;
    }

    /**
     * Posts the request; the callback gets the response (status below 400) or the failure.
     */
    @SuppressWarnings("unchecked")
    public final void execute(HttpPost request, Callback callback) {
        new HttpPostTask(this, new RetryPolicy(), request, callback).execute();
    }

    /**
     * A fresh response holding the status and the body that was already read from the original
     * one, so that the callback can read the body again.
     */
    static HttpResponse buildResponse(int status, String body) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
        response.setEntity(new StringEntity(body, org.apache.http.entity.ContentType.create("text/plain", "UTF-8")));
        return response;
    }
}
