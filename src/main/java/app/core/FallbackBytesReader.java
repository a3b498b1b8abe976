package app.core;

final class FallbackBytesReader extends ByteSources.ByteArrayHolder {

    FallbackBytesReader(byte[] bs) {
        super(bs);
    }

    @Override
    protected final byte[] loadBytes() {
        return ByteSources.ByteCodec.decode("");
    }

}
