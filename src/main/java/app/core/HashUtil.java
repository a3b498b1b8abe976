/*
 * Computes the MD5 digest of a string and returns it as lowercase hex, two characters per byte;
 * the class also keeps an optional BrowserSession from its package-private constructor.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil implements ChecksumSupport.Callback
{
	private BrowserSession	source;
	
	HashUtil(final BrowserSession source)
	{
		this.source = source;
	}
	
	public HashUtil()
	{
	}
	
	public static String md5Hex(final String message)
	{
		try
		{
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(message.getBytes());
			final byte[] binaryHash = digest.digest();
			final StringBuilder hexHash = new StringBuilder();
			for (byte bite : binaryHash)
			{
				// Masking with 0xff turns a negative byte such as -1 into 255, which gives "ff"; a
				// byte of 10 gives "a", which the loop pads to "0a".
				String hexOctet = Integer.toHexString(bite & 0xff);
				while (hexOctet.length() < 2)
				{
					hexOctet = "0" + hexOctet;
				}
				hexHash.append(hexOctet);
			}
			return hexHash.toString();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only when no MD5 provider exists, so callers then get an empty string.
		return "";
	}

}
