/*
 * Checks, sets and clears the shared master password kept in ApplicationSettings. A password
 * stored in the remote format is checked by deriving a 16-byte PBKDF2 key from the UTF-8 bytes of
 * the candidate and the stored Base64 salt, then comparing it with the stored Base64 key. Any
 * other stored password is handed to PasswordHasher.Verifier.
 */
package com.telteno.ms.settings;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.core.PasswordHasher;

public class FSMSPasswordUtility {
    /**
     * Returns false for null input and for any exception while encoding, decoding or hashing.
     */
    public static boolean verifyPassword(String passwordString) {
        if (passwordString == null) {
            return false;
        }
        ApplicationSettings settings = ApplicationSettings.getInstance();
        if (settings.isSharedMasterPasswordRemoteFormat()) {
            try {
                byte[] passwordToVerify = passwordString.getBytes("UTF-8");
                byte[] masterKeySalt = Base64.decode(settings.getSharedMasterPasswordSalt(), 0);
                byte[] masterKey = Base64.decode(settings.getSharedMasterPassword(), 0);
                byte[] scriptBasedCalc = new byte[4];
                byte[] derivedKey = new byte[16];
                byte[] Uj = null;
                Mac mac = Mac.getInstance("HmacSHA1");
                SecretKeySpec key = new SecretKeySpec(passwordToVerify, "HmacSHA1");
                // PBKDF2 with HMAC-SHA1: a single 16-byte block, 2500 iterations
                int dkLen = 16;
                while (dkLen != 0) {
                    mac.init(key);
                    mac.update(masterKeySalt);
                    // These four bytes are the big-endian block index 1. One block is enough
                    // because HMAC-SHA1 yields 20 bytes and only 16 are kept.
                    scriptBasedCalc[0] = (byte) 0;
                    scriptBasedCalc[1] = (byte) 0;
                    scriptBasedCalc[2] = (byte) 0;
                    scriptBasedCalc[3] = (byte) 1;
                    mac.update(scriptBasedCalc);
                    Uj = mac.doFinal();
                    Uj = (byte[]) Uj.clone();
                    // The key starts as the first 16 bytes of U1. Truncating each U before the XOR
                    // gives the same bytes as truncating the full 20-byte XOR at the end.
                    System.arraycopy(Uj, 0, derivedKey, 0, 16);
                    mac.init(key);
                    // Rounds 2 to 2500 each feed the previous full 20-byte U back into HMAC and
                    // XOR its first 16 bytes into the key, for 2500 HMAC rounds in all.
                    for (int c = 1; c < 2500; c++) {
                        mac.update(Uj);
                        Uj = (byte[]) mac.doFinal().clone();
                        xorBlocks(derivedKey, Uj);
                        mac.init(key);
                    }
                    mac.doFinal();
                    // Setting dkLen to zero makes the loop body run exactly once.
                    dkLen = 0;
                }
                // A stored key whose decoded length is not 16 bytes never matches.
                return Arrays.equals(derivedKey, masterKey);
            } catch (Exception e) {
                new StringBuilder("checkPassword").append(e);
                return false;
            }
        }
        return PasswordHasher.Verifier.verify(settings.getSharedMasterPassword(), passwordString);
    }

    private static void xorBlocks(byte[] result, byte[] block) {
        for (int i = 0; i < 16; i++) {
            result[i] ^= block[i];
        }
    }

    /**
     * If both arguments are null, sets the SHARED_MASTER_PASSWORD flag to true and clears the
     * stored password. If only the new one is null, stores the current string as the password.
     * Otherwise both go to setRemoteSettingsMasterPassword. The method returns the result of the
     * settings call it chose.
     */
    public static boolean changePassword(String currentPasswordString, String newPasswordString) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        if (currentPasswordString == null && newPasswordString == null) {
            settings.setBooleanField(ApplicationSettings.Key.SHARED_MASTER_PASSWORD, true);
            return settings.clearSharedMasterPassword();
        } else if (newPasswordString == null) {
            return settings.setSharedMasterPassword(currentPasswordString);
        } else {
            return settings.setRemoteSettingsMasterPassword(currentPasswordString, newPasswordString);
        }
    }

    public static boolean isPasswordSet() {
        return ApplicationSettings.getInstance().hasSharedMasterPassword();
    }
}
