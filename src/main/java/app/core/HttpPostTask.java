/*
 * Sends one prepared HTTP POST on an AsyncTask worker thread and reports the outcome to a
 * Callback. It repeats the request after error statuses or I/O failures while the RetryPolicy
 * allows. doInBackground runs the loop, so onSuccess and onError are called on that worker thread,
 * and every return follows exactly one callback call.
 */
package app.core;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

final class HttpPostTask extends AsyncTask {

    private HttpRequester client;
    private RetryPolicy retryPolicy;
    private HttpPost request;
    private Callback callback;

    HttpPostTask(HttpRequester httpRequester, RetryPolicy retryPolicy, HttpPost request, Callback callback) {
        this.client = httpRequester;
        this.retryPolicy = retryPolicy;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.executeWithRetries();
    }

    private Void executeWithRetries() {
        // The loop never changes the attempt count itself. shouldRetry decides when it ends, and
        // falling out of it reports "Out of retries".
        while (this.retryPolicy.shouldRetry()) {
            try {
                HttpResponse response = ((HttpClient) this.client.httpClient).execute(this.request);
                int statusCode = response.getStatusLine().getStatusCode();
                String body = "";
                // A response with no entity leaves the body empty.
                if (response.getEntity() != null) {
                    body = EntityUtils.toString(response.getEntity());
                }

                // Any status below 400, including 3xx, counts as success. For example, 302 goes to
                // onSuccess, while 404 goes on to the retry check.
                if (statusCode < 400) {
                    this.callback.onSuccess(HttpRequester.buildResponse(statusCode, body));
                    return null;
                }

                RetryPolicy policy = this.retryPolicy;
                // The request is sent again while no attempt has been counted yet or fewer than
                // maxAttempts have been. Otherwise the status and body become the error.
                if (policy.attempts == 0 || policy.attempts < policy.maxAttempts) {
                    continue;
                }

                this.callback.onError(new RuntimeException("HTTP post failed with " + statusCode + ": " + body));
                return null;

            } catch (IOException e) {
                RetryPolicy policy = this.retryPolicy;
                // I/O failures follow the same retry rule and pass the original exception to
                // onError once retries run out.
                if (policy.attempts == 0 || policy.attempts < policy.maxAttempts) {
                    continue;
                }

                this.callback.onError(e);
                return null;
            }
        }

        this.callback.onError(new RuntimeException("Out of retries"));
        return null;
    }
}
