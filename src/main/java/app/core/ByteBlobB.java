/*
 * Holds a byte array and supplies the encoded empty string as its default bytes.
 */
package app.core;

final class ByteBlobB extends ByteData.ByteArrayHolder {
    ByteBlobB(byte[] b) {
        super(b);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.encode("");
    }
}
