// Stand-in for the upload queue of the vendor's "DataPipeline" analytics SDK (outside code that no
// registry serves). Holds the pending events and runs the first commit's EventUploadTask on a
// background thread to post them to the collector.
package app.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class EventUploader implements EventUploadTask.UploadTaskHost {
    /** The unit of the upload delays. */
    static final TimeUnit enqueue = TimeUnit.SECONDS;
    private static final long UPLOAD_DELAY = 30L;
    private static final long RETRY_DELAY = 300L;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final LinkedList<PendingEvent> pending = new LinkedList<>();
    private final String sdkVersion;
    private URL endpoint;
    private boolean enabled = true;
    volatile ScheduledFuture<?> uploadFuture;
    int lastResult;

    EventUploader(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    synchronized void setEndpoint(String url) {
        try {
            endpoint = (url == null || url.isEmpty()) ? null : new URL(url);
        } catch (MalformedURLException e) {
            endpoint = null;
        }
    }

    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            pending.clear();
        }
    }

    synchronized void add(PendingEvent event) {
        if (!enabled) {
            return;
        }
        pending.add(event);
        scheduleUpload(false);
    }

    /**
     * Schedules an upload unless one is already waiting; now=true runs it at once.
     */
    synchronized void scheduleUpload(boolean now) {
        if (endpoint == null || pending.isEmpty()) {
            return;
        }
        if (uploadFuture != null && !uploadFuture.isDone()) {
            if (!now) {
                return;
            }
            uploadFuture.cancel(false);
        }
        uploadFuture = executor.schedule(new EventUploadTask(this, endpoint, sdkVersion, null), now ? 0L : UPLOAD_DELAY, enqueue);
    }

    @Override
    public synchronized LinkedList<PendingEvent> getPendingEvents() {
        return new LinkedList<>(pending);
    }

    @Override
    public synchronized void reportResult(int status) {
        lastResult = status;
        if (status == UploadStatus.FAILED && endpoint != null && enabled && !pending.isEmpty()) {
            uploadFuture = executor.schedule(new EventUploadTask(this, endpoint, sdkVersion, null), RETRY_DELAY, enqueue);
        }
    }

    @Override
    public synchronized void markSent(LinkedList<PendingEvent> list) {
        pending.removeAll(list);
    }

    @Override
    public synchronized boolean canUpload() {
        return enabled && endpoint != null;
    }
}
