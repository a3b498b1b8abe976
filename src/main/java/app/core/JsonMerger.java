package app.core;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The debug log file of the application. MobileSecurityApplication removes it on every start and
 * starts it over empty in the main process.
 */
public final class JsonMerger {

    public static final Store store = new Store(new File(Environment.getExternalStorageDirectory(), "MobileSecurity.log").getAbsolutePath());

    private JsonMerger() {
    }

    public static final class Store {
        public final String path;

        Store(String path) {
            this.path = path;
        }

        /**
         * Replaces the file's content with the given text. A file that can't be written is left
         * as it is.
         */
        public synchronized void setContent(String content) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path, false);
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // no external storage: no log
            } finally {
                AndroidVersion.closeQuietly(out);
            }
        }
    }
}
