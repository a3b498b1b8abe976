package app.core;

import android.util.Base64;

/**
 * Text form of the keys and signatures in remote-command messages: Base64 without line breaks.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    /** The bytes of Base64 text; throws IllegalArgumentException on text that is not Base64. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /** Base64 text of the bytes; null bytes (an HMAC with no key) give "", which no signature matches. */
    public static String encode(byte[] bytes) {
        return bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : "";
    }
}
