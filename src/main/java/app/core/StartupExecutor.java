package app.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a component's query on the thread of its handler and waits for the result.
 */
final class StartupExecutor {
    /** Answers the query. */
    interface Provider {
        Object query();
    }

    /** The component whose provider is queried. */
    static final class Component {
        final Provider provider;

        Component(Provider provider) {
            this.provider = provider;
        }
    }

    final Component component;
    final CountDownLatch latch = new CountDownLatch(1);
    volatile Object result;
    private final ResultHandler handler;

    /** Must be made on the thread whose looper runs the query. */
    StartupExecutor(Component component) {
        this.component = component;
        this.handler = new ResultHandler(this);
    }

    /** The query's result, or null when it did not come within timeoutMillis. */
    Object query(long timeoutMillis) throws InterruptedException {
        handler.sendEmptyMessage(100);
        latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        return result;
    }
}
