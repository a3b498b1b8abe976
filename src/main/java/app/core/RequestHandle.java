package app.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the thread that made a reputation request wait for its answer.
 */
final class RequestHandle {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile RequestListener result;

    /** The look-up has answered, or failed. */
    final void onResult(RequestListener request) {
        result = request;
        done.countDown();
    }

    /**
     * Waits up to timeoutMillis for the answer; returns it, or null when none came in time.
     */
    final RequestListener await(long timeoutMillis) {
        try {
            done.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
