/*
 * Coordinates one attribution lookup for the EULA screen. startRequest submits an
 * AttributionRequest to a lazily created single-thread executor. The request reports back through
 * the Handler built in the constructor, whose callback is this controller. Message 2 resubmits the
 * request, while 1 and 3 both call finish(true). finish shuts the executor down and passes
 * attributionId, still null if never received, to the activity's onResult.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import com.telteno.ms.ui.EulaActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AttributionController implements Handler.Callback {

    public interface ResultCallback {
        void onResult(String attributionId);
    }

    EulaActivity eulaScreen;
    private ExecutorService executor;
    private EulaActivity activity;
    Handler handler;
    String attributionId = null;

    public boolean busy;
    /**
     * Read and decremented by AttributionRequest on the executor thread; reaching 0 makes the next
     * failure give up.
     */
    public volatile int retryCount;
    public String promotionId;

    // 1: attribution received, 2: retry the request, 3: retries exhausted.
    @Override
    public final boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 2:
                startRequest();
                break;
            case 1:
            case 3:
                finish(true);
                break;
            default:
                return false;
        }

        return true;
    }

    public final void startRequest() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        final Runnable task = new AttributionRequest(this);
        executor.submit(task);
    }

    public AttributionController(EulaActivity activity, EulaActivity eulaScreen) {
        this.activity = activity;
        this.eulaScreen = eulaScreen;
        handler = new Handler(this);
    }

    /**
     * Sets executor to null after shutting it down, so a later startRequest builds a fresh
     * executor; with succeeded false, only the cleanup runs and onResult is not called.
     */
    public final void finish(boolean succeeded) {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        busy = false;

        if (succeeded) {
            activity.onResult(attributionId);
        }
    }
}
