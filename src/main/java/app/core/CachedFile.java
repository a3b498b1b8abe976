/*
 * Base for a file wrapper whose subclasses report a kind from the nested Kind constants; it
 * exposes the file's path and length and computes its HashUtils text once, on first request.
 */
package app.core;

import java.io.File;

public abstract class CachedFile {

    public static final class Kind {

        public static final int FIRST = 2;

        public static final int SECOND = 3;

        /** A file scanned by its hash alone. */
        public static final int PLAIN = 1;

        /** An APK, scanned with its entries and metadata. */
        public static final int ARCHIVE = FIRST;

        /** The standard anti-virus test file. */
        public static final int TEST_FILE = SECOND;

        protected Kind() {}
    }

    protected final File f;

    /**
     * Starts false; only subclasses can change it.
     */
    protected boolean valid = false;

    private String cachedText = null;

    protected CachedFile(File additional) {
        this.f = additional;
    }

    public abstract int getType();

    public final String readText() {
        // A null result is not cached, so hashFile runs again on the next call.
        if (cachedText == null) {

            cachedText = HashUtils.hashFile(f);
        }
        return cachedText;
    }

    public final String getAbsolutePath() {
        return f.getAbsolutePath();
    }

    public final long getLength() {
        return f.length();
    }

    public final boolean isValid() {
        return valid;
    }
}
