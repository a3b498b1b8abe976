/*
 * Reads an InputStream to its end into one byte array and then closes it.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class StreamUtils {

    static {
        new AtomicReference<>();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, copying only bytesRead bytes each time. The
     * finally block closes the stream on success and on a read error alike, so callers must not
     * reuse it.
     */
    public static byte[] readFully(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            while (true) {
                byte[] chunk = new byte[1024];
                int bytesRead = stream.read(chunk);

                if (bytesRead == -1) {
                    break;
                }

                buffer.write(chunk, 0, bytesRead);
            }

            return buffer.toByteArray();
        } finally {
            stream.close();
        }
    }
}
