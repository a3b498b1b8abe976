/*
 * Passes bytes to ByteArrayHolder, while getBody returns the decoding of one fixed literal
 * instead.
 */
package app.core;

final class EmptyPayloadTwo extends ByteHolders.ByteArrayHolder {

    EmptyPayloadTwo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBody() {
        return ByteHolders.ByteCodec.decode("");
    }
}
