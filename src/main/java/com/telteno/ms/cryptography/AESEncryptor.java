package com.telteno.ms.cryptography;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC) over values stored by the app. The key is derived from a text base bound to the
 * device and a key salt; each value is stored as Base64 of the cipher text of prefix + value, so a
 * value made under another key or prefix decrypts to null.
 */
public class AESEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final String keyBase;
    private final byte[] salt;
    private final IvParameterSpec iv;
    private final String prefix;
    private SecretKeySpec key;

    public AESEncryptor(String keyBase, byte[] key, byte[] iv, String prefix) {
        this.keyBase = keyBase;
        this.salt = key.clone();
        this.iv = new IvParameterSpec(iv);
        this.prefix = prefix;
    }

    /** Derives the AES key (PBKDF2 with HMAC-SHA1); false when the platform can't. */
    public boolean deriveKey() {
        try {
            PBEKeySpec spec = new PBEKeySpec(keyBase.toCharArray(), salt, 1000, 128);
            byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            this.key = new SecretKeySpec(derived, "AES");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** The stored form of value, or null when no key was derived or encryption fails. */
    public String encrypt(String value) {
        if (key == null || value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] out = cipher.doFinal((prefix + value).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The value of a stored form, or null when it was not made by encrypt under this key. */
    public String decrypt(String stored) {
        if (key == null || stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            String plain = new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            return plain.startsWith(prefix) ? plain.substring(prefix.length()) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
