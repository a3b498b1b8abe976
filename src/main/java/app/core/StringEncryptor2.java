package app.core;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringEncryptor2 {
    
    private static final byte[] SALT = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final byte[] IV = {
        75, 57, -53, 119, -99, -118, -51, -18, 123, 93, 56, 54, -86, 78, 37, -50
    };
    private String passphrase = null;
    private IvParameterSpec ivSpec;
    private SecretKeySpec secretKey;
    private boolean initialized = false;
    
    public StringEncryptor2(String d,String e){
        this.passphrase = d+e;
        try {
            // Using a Secret Key Factory
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            //Take your key-strength(AES), passphrase, Salt and number of iterations - 255 here
            final KeySpec keySpec = new PBEKeySpec(this.passphrase.toCharArray(),SALT,255, 256);
            final SecretKey secretKeyBytes = secretKeyFactory.generateSecret(keySpec);
            // AES MODE
            ivSpec = new IvParameterSpec(IV);
            secretKey = new SecretKeySpec(secretKeyBytes.getEncoded(),"AES");
            initialized = true;
          // Simple Exception Handling
        } catch(final Exception l) {
            throw new CryptoException("StringObfuscator init failed: " + l.getMessage());
        }
    }
    
    // Encrypting the String sent using a AES
    public final String encrypt(final String p) {
      if(p==null)return null;
       String i = null;
      if(initialized == true) {
        try {
          // AES Instance
          final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
          // cipher CryptoMode
          cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
          // Encrypting the string and Encoding as base64 
          final byte[] encrypted = cipher.doFinal(p.getBytes("UTF-8"));
          i = Base64.encodeToString(encrypted, Base64.NO_WRAP);
          // Simple Exception Handling 
        } catch(final Exception e) {
          throw new CryptoException("Encrypt failed: " + e.getMessage());
        }
      }
      return i;
    }
    
    // Exactly the reverse of the earlier method
    public final String decrypt(final String u) {
      if(u==null)return null;
       String i = null;
      if(initialized == true) {
        try {
          // Base 64 Decoding as byte[] 
          final byte[] raw = Base64.decode(u, Base64.NO_WRAP);
          // AES Instanace
          final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
          // Crypto Mode
          cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
          // Decrypting
          final byte[] utf8 = cipher.doFinal(raw);
          i = new String(utf8, "UTF-8");
          // Exception 
        } catch(final Exception rr) {
         throw new CryptoException("Decrypt failed: " + rr.getMessage());
        }
       }
      return i;
    }
}
