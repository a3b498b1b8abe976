package app.core;

final class FallbackBytesLoader extends ByteSources.ByteArrayHolder {

    FallbackBytesLoader(byte[] bs) {
        super(bs);
    }

    @Override
    protected final byte[] loadBytes() {
        return ByteSources.ByteCodec.decode("");
    }

}
