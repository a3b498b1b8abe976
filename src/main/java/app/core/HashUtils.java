/*
 * SHA-1 helpers that return lowercase hex strings. hashBytes digests a byte array and hashFile
 * streams a file through the digest in 8192-byte chunks, while hashBase64 only turns decoded
 * Base64 bytes into hex, without hashing. Each returns null on null input, a missing algorithm, a
 * read error or bad Base64.
 */
package app.core;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils
{
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  
  public static String hashBytes(byte[] bytes)
  {
    if (bytes == null) {
      return null;
    }
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.update(bytes);
      return toHex(digest.digest());
    }
    catch (NoSuchAlgorithmException e)
    {
      return null;
    }
  }
  
  private static String hashFilePath(String path)
  {
    if (path == null) {
      return null;
    }
    InputStream stream = null;
    try
    {
      stream = new FileInputStream(path);
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] buffer = new byte[8192];
      int read;
      // Reads until read returns 0 or less; the finally block closes the stream again, ignoring
      // errors, which also covers the paths that throw.
      while ((read = stream.read(buffer)) > 0) {
        digest.update(buffer, 0, read);
      }
      stream.close();
      return toHex(digest.digest());
    }
    catch (NoSuchAlgorithmException e)
    {
      return null;
    }
    catch (IOException e)
    {
      return null;
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  protected static String hashFile(File file)
  {
    if (file == null) {
      return null;
    }
    return hashFilePath(file.getAbsolutePath());
  }
  
  protected static String hashBase64(String encoded)
  {
    if (encoded == null) {
      return null;
    }
    try
    {
      return toHex(Base64.decode(encoded, 0));
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }
  
  /**
   * Each byte yields two digits, high nibble first; for example 0xA3 masks to 163, and 163 >>> 4 =
   * 10 gives a while 163 & 0xF = 3 gives 3, so "a3".
   */
  private static String toHex(byte[] bytes)
  {
    char[] chars = new char[bytes.length << 1];
    for (int i = 0; i < bytes.length; i++)
    {
      int value = bytes[i] & 0xFF;
      chars[(i << 1)] = HEX_DIGITS[(value >>> 4)];
      chars[((i << 1) + 1)] = HEX_DIGITS[(value & 0xF)];
    }
    return new String(chars);
  }
}
