package app.core;

/**
 * Connectivity state change listener for EventUploader.
 * On a restored connection it cancels a far-off pending upload and schedules uploads.
 */
final class ServiceCallback
        extends NetworkMonitor.Listener
{
    ServiceCallback(EventUploader uploader)
    {
        super();
        this.owner = uploader;
    }

    private EventUploader owner;

    @Override
    public final void onNetworkChanged(boolean connected, String eventType, String reason)
    {
        // A disconnect does nothing. Only a restored connection acts.
        if (connected)
        {
            // A pending upload that is still more than 10 time units away is cancelled
            // and reported, since the connection is back
            if (owner.uploadFuture != null && !owner.uploadFuture.isDone())
            {
                // The delay is measured in the unit given by EventUploader.enqueue.
                if (owner.uploadFuture.getDelay(EventUploader.enqueue) > 10L)
                {
                    // cancel(false) lets an upload that is already running finish.
                    owner.uploadFuture.cancel(false);
                    owner.reportResult(EventUploadTask.UploadTaskHost.UploadStatus.SENT);
                }
            }

            // Runs on every reconnect, whether or not a pending upload was cancelled.
            owner.scheduleUpload(true);
        }
    }
}
