package app.core;

final class EmptyPayloadB2 extends ByteData.ByteArrayHolder {
    EmptyPayloadB2(byte[] bytes) { super(bytes); }
    @Override protected final byte[] defaultBytes() { return ByteData.ByteCodec.decode(""); }
}
