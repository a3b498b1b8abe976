package app.core;

/** Byte provider whose default bytes are decoded from the empty string. */
final class EmptyKeyBytesProvider extends ByteProviders.BytesProvider
{

    EmptyKeyBytesProvider(byte[] assign)
    {
        super(assign);
    }

    @Override
    protected final byte[] loadDefaultBytes()
    {
        return ByteProviders.ByteCodec.decode("");
    }
}
