/*
 * Wraps a byte array as a ByteArrayHolder whose defaultBytes comes from ByteCodec.decode.
 */
package app.core;

final class BytesHolderB extends ByteSource.ByteArrayHolder {
	BytesHolderB(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] defaultBytes() {
		return ByteSource.ByteCodec.decode("");
	}
}
