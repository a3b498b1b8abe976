package app.core;

final class ByteWrapperC extends ByteData.ByteArrayHolder {
    ByteWrapperC(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] defaultBytes() {
        return ByteData.ByteCodec.decodeString("");
    }
}
