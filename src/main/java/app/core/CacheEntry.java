/*
 * Record of one cached result. Every field except the key is final.
 */
package app.core;

public final class CacheEntry {
    public final long expiresAt;
    public final String extra;
    public final String fileName;
    public String key;
    public final int source;
    public final int status;

    public CacheEntry(String key, long expiresAt, int status, String infectionName, int source, String extra) {
        // Only keys made wholly of hex digits are kept. For example "a1F" stays, while "a1-F" or
        // "" becomes empty, and a null key throws.
        if (key.matches("[\\dA-Fa-f]+")) {
            this.key = key;
        } else {
            this.key = "";
        }
        this.expiresAt = expiresAt;
        this.status = status;
        this.fileName = infectionName;
        this.source = source;
        this.extra = extra;
    }
}
