package app.core;

final class ByteWrapperA extends ByteData.ByteArrayHolder {
    ByteWrapperA(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.decodeString("");
    }
}
