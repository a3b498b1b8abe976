/*
 * Holds the given bytes through the base holder, but reports its payload by decoding a fixed
 * string with the shared codec.
 */
package app.core;

final class BlankBytesPayload extends Payloads.ByteArrayHolder{

    BlankBytesPayload(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getPayload() {
        return Payloads.ByteCodec.decode("");
    }
}
