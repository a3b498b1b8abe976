/*
 * Holds the expected bytes through the base holder, but reports its payload by decoding a fixed
 * string with the shared codec.
 */
package app.core;

final class EmptyBytesPayload extends Payloads.ByteArrayHolder {

    EmptyBytesPayload(byte[] expectBytes) {
        super(expectBytes);
    }

    @Override
    protected final byte[] getPayload() {
        return Payloads.ByteCodec.decode("");
    }
}
