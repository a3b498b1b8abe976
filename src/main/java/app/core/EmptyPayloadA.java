package app.core;

final class EmptyPayloadA extends ByteData.ByteArrayHolder {
    EmptyPayloadA(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] emptyContent() {
        return ByteData.Codec.decode("");
    }
}
