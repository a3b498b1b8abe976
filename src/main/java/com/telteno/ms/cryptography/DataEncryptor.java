package com.telteno.ms.cryptography;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the values the app stores (settings columns, policy rows, tracked package names) with
 * AES under a key bound to this app on this device. The encoding is deterministic: the same text
 * always gives the same stored value, so rows can be looked up by their encoded key.
 */
public class DataEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public DataEncryptor(Context context) {
        byte[] digest = sha256(context.getPackageName() + ":" + secret(context));
        byte[] keyBytes = new byte[16];
        byte[] ivBytes = new byte[16];
        System.arraycopy(digest, 0, keyBytes, 0, 16);
        System.arraycopy(digest, 16, ivBytes, 0, 16);
        this.key = new SecretKeySpec(keyBytes, "AES");
        this.iv = new IvParameterSpec(ivBytes);
    }

    /**
     * A random secret made on first use and kept in the app's no-backup folder, so that neither a
     * backup of the stored data nor the device's identifiers give the key.
     */
    private static synchronized String secret(Context context) {
        File file = new File(context.getNoBackupFilesDir(), "data_key");
        try {
            if (!file.exists()) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(Base64.encode(random, Base64.NO_WRAP));
                } finally {
                    out.close();
                }
            }
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                byte[] stored = new byte[(int) file.length()];
                in.readFully(stored);
                return new String(stored, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored form of the text (Base64 of its cipher text); null stays null. */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a stored value; null when the value is null or was not made by encrypt. */
    public String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
