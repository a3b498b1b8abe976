package app.core;

/** Byte provider whose default bytes are decoded from the empty string. */
final class EmptyKeyBytesFallback extends ByteProviders.BytesProvider
{

    EmptyKeyBytesFallback(byte[] assign)
    {
        super(assign);
    }

    @Override
    protected final byte[] loadDefaultBytes()
    {
        return ByteProviders.ByteCodec.decode("");
    }
}
