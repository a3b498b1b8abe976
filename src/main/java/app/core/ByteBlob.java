/*
 * Holds a byte array and supplies the encoded empty string as its default bytes.
 */
package app.core;

final class ByteBlob extends ByteData.ByteArrayHolder {
    ByteBlob(byte[] b) {
        super(b);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.encode("");
    }
}
