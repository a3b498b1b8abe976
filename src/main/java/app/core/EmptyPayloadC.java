/*
 * Wraps a byte array in ByteArrayHolder, with defaultBytes decoding a fixed string through
 * ByteData.Codec.
 */
package app.core;

final class EmptyPayloadC extends ByteData.ByteArrayHolder {
    EmptyPayloadC(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.Codec.decode("");
    }
}
