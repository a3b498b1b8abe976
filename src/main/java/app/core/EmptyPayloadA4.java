/*
 * Wraps a byte array in ByteArrayHolder and supplies default bytes by encoding a string literal
 * through ByteCodec.
 */
package app.core;

final class EmptyPayloadA4 extends ByteData.ByteArrayHolder {
    EmptyPayloadA4(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.toBytes("");
    }
}
