package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC) of texts, in two forms. Made from a key base, key and IV it is the fallback scrambler
 * of stored values: the key is the SHA-256 of the key base and key, the stored form is Base64 of
 * the cipher text of prefix + value. Made from a password it reads licence files: Base64 of a
 * 16-byte salt, a 16-byte IV and the cipher text, under a PBKDF2 key of the password.
 */
public final class StringEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final String password;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final String prefix;

    public StringEncryptor(String keyBase, byte[] key, byte[] iv, String prefix) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyBase.getBytes(StandardCharsets.UTF_8));
            digest.update(key);
            this.key = new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.iv = new IvParameterSpec(iv);
        this.prefix = prefix;
        this.password = null;
    }

    public StringEncryptor(String password) {
        this.password = password;
        this.key = null;
        this.iv = null;
        this.prefix = "";
    }

    public String encrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal((prefix + value).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Throws when the stored form was not made by encrypt under this key and prefix. */
    public String decrypt(String stored) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        String plain = new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        if (!plain.startsWith(prefix)) {
            throw new GeneralSecurityException("wrong prefix");
        }
        return plain.substring(prefix.length());
    }

    /** The text of a password-encrypted value; throws when it can't be decrypted. */
    public String decryptValue(String stored) throws Exception {
        byte[] data = Base64.decode(stored.trim(), Base64.DEFAULT);
        if (data.length <= 32) {
            throw new GeneralSecurityException("too short");
        }
        byte[] salt = Arrays.copyOfRange(data, 0, 16);
        byte[] ivBytes = Arrays.copyOfRange(data, 16, 32);
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 128);
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, "AES"), new IvParameterSpec(ivBytes));
        return new String(cipher.doFinal(data, 32, data.length - 32), StandardCharsets.UTF_8);
    }
}
