/*
 * Wraps bytes in ByteArrayHolder, but getBody skips them and decodes a fixed literal.
 */
package app.core;

final class EmptyPayloadOne extends ByteHolders.ByteArrayHolder {

    EmptyPayloadOne(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] getBody() {
        return ByteHolders.ByteCodec.decode("");
    }
}
