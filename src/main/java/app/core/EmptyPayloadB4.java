/*
 * Wraps a byte array in ByteArrayHolder and supplies default bytes by encoding a string literal
 * through ByteCodec.
 */
package app.core;

final class EmptyPayloadB4 extends ByteData.ByteArrayHolder {
    EmptyPayloadB4(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.toBytes("");
    }
}
