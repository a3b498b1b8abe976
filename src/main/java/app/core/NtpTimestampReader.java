/*
 * Converts 64-bit NTP timestamps in a byte array into Unix milliseconds. readInt32 reads four
 * big-endian bytes as an unsigned value. readNtpTimestamp uses it for the seconds word and the
 * fraction word.
 */
package app.core;

public final class NtpTimestampReader {
	TimeSync source = null;
	
	public NtpTimestampReader(TimeSync ntpSource) {
		source = ntpSource;
	}

	private static long readInt32(byte[] timeData, int offset) {
		int b0 = timeData[offset];
		int b1 = timeData[offset + 1];
		int b2 = timeData[offset + 2];
		int b3 = timeData[offset + 3];

		// Java bytes are signed, so these lines turn negative values back into 128–255. For
		// example, byte -1 becomes 255.
		if ((b0 & 0x80) == 0x80)
			b0 = (b0 & 0x7F) + 0x80;
		if ((b1 & 0x80) == 0x80)
			b1 = (b1 & 0x7F) + 0x80;
		if ((b2 & 0x80) == 0x80)
			b2 = (b2 & 0x7F) + 0x80;
		if ((b3 & 0x80) == 0x80)
			b3 = (b3 & 0x7F) + 0x80;

		return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8)
				+ ((long) b3);
	}

	// Read "timestamp" bytes. "Unix timestamp" is (NtpTimestamp -
	// 2208988800).
	static long readNtpTimestamp(byte[] timeData, int offset) {
		// Decode "integral" component.
		long integralSeconds = readInt32(timeData, offset) - 2208988800L;
		// Decode "fractional" component.
		long fractionalMillis = readInt32(timeData, offset + 4);
		fractionalMillis *= 1000L;// milliseconds
		// The fraction is counted in units of 1/2^32 second. Multiplying before dividing keeps
		// precision: 0x80000000 gives 500 ms.
		fractionalMillis /= 0x100000000L;
		long millis = integralSeconds * 1000L + fractionalMillis;

		return millis;
	}
}
