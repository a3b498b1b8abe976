package app.core;

final class EmptyPayloadA2 extends ByteData.ByteArrayHolder {
    EmptyPayloadA2(byte[] bytes) { super(bytes); }
    @Override protected final byte[] defaultBytes() { return ByteData.ByteCodec.decode(""); }
}
