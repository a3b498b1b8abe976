package app.core;

/**
 * One cached URL verdict: the MD5 hex of the reduced URL, the rule action and the expiry time in
 * milliseconds (0 means never expires).
 */
public final class NrsCacheEntry {
    final String urlHash;
    final int action;
    final long expiresOn;

    public NrsCacheEntry(String urlHash, int action, long expiresOn) {
        this.urlHash = urlHash;
        this.action = action;
        this.expiresOn = expiresOn;
    }
}
