/*
 * Wraps a byte array as a ByteArrayHolder whose defaultBytes comes from ByteCodec.decode.
 */
package app.core;

final class BytesHolderA extends ByteSource.ByteArrayHolder {
	BytesHolderA(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] defaultBytes() {
		return ByteSource.ByteCodec.decode("");
	}
}
