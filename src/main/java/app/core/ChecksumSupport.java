package app.core;

/**
 * Checksum helpers of a browser session. HashUtil, the session's MD5 helper, is its callback.
 */
public final class ChecksumSupport {

    private ChecksumSupport() {
    }

    /** Implemented by the helpers that compute checksums for a session. */
    public interface Callback {
    }
}
