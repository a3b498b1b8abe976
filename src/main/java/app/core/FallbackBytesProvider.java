package app.core;

final class FallbackBytesProvider extends ByteSources.ByteArrayHolder {

    FallbackBytesProvider(byte[] bs) {
        super(bs);
    }

    @Override
    protected final byte[] loadBytes() {
        return ByteSources.ByteCodec.decode("");
    }

}
