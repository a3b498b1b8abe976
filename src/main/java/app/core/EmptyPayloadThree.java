/*
 * Stores bytes via ByteArrayHolder; its getBody override decodes a fixed literal, not those bytes.
 */
package app.core;

final class EmptyPayloadThree extends ByteHolders.ByteArrayHolder {

    EmptyPayloadThree(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBody() {
        return ByteHolders.ByteCodec.decode("");
    }
}
