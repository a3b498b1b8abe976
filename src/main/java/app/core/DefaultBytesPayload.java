/*
 * Holds the given bytes through the base holder, but reports its payload by decoding a fixed
 * string with the shared codec.
 */
package app.core;

final class DefaultBytesPayload extends Payloads.ByteArrayHolder{

    DefaultBytesPayload(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getPayload() {
        return Payloads.ByteCodec.decode("");
    }
}
