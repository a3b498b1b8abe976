package app.core;

final class EmptyPayloadC2 extends ByteData.ByteArrayHolder {
    EmptyPayloadC2(byte[] bytes) { super(bytes); }
    @Override protected final byte[] defaultBytes() { return ByteData.ByteCodec.decode(""); }
}
