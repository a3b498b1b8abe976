package app.core;

/**
 * Progress of a download run by UpdateManager: its state and the bytes read of the bytes expected.
 */
public final class AppDialogEvent {
    public final int state;
    public final int downloadedBytes;
    public final int totalBytes;

    public AppDialogEvent(int state, int downloadedBytes, int totalBytes) {
        this.state = state;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
