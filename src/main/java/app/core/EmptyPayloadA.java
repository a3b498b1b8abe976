/*
 * Wraps a byte array in ByteArrayHolder, with defaultBytes decoding a fixed string through
 * ByteData.Codec.
 */
package app.core;

final class EmptyPayloadA extends ByteData.ByteArrayHolder {
    EmptyPayloadA(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.Codec.decode("");
    }
}
