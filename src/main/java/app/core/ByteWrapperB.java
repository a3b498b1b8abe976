package app.core;

final class ByteWrapperB extends ByteData.ByteArrayHolder {
    ByteWrapperB(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.decodeString("");
    }
}
