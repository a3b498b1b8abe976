package app.core;

import java.nio.charset.StandardCharsets;

/**
 * Base of the holders that keep a byte array and supply default bytes when they were given none.
 */
final class ByteSupport {
    private ByteSupport() {
    }

    /**
     * Holds a byte array. When it holds none, the subclass's default bytes stand in.
     */
    abstract static class ByteArrayHolder {
        private final byte[] bytes;

        ByteArrayHolder(byte[] bytes) {
            this.bytes = bytes;
        }

        /** The bytes used when the holder was given none. */
        protected abstract byte[] getDefaultBytes();

        /** A copy of the held bytes, or the default bytes when none are held. */
        final byte[] get() {
            return bytes != null ? bytes.clone() : getDefaultBytes();
        }
    }

    /**
     * Turns a default's literal into bytes. The literal's text is taken as it stands (UTF-8);
     * nothing is decoded.
     */
    static final class ByteCodec {
        private ByteCodec() {
        }

        static byte[] decode(String literal) {
            return literal.getBytes(StandardCharsets.UTF_8);
        }
    }
}
