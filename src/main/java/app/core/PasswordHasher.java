package app.core;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The stored form of the master password: "salt:hash", both Base64, the hash being PBKDF2 with
 * HMAC-SHA1 over the trimmed password under a random 16-byte salt. PasswordUtils.Hasher makes it
 * and Verifier checks it.
 */
public final class PasswordHasher {
    private static final int ITERATIONS = 2500;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;
    private static final char SEPARATOR = ':';

    private PasswordHasher() {
    }

    /** The stored form of the password under a new random salt. */
    public static String hash(String password) {
        byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        return encode(salt) + SEPARATOR + encode(derive(password.trim(), salt));
    }

    private static byte[] derive(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static final class Verifier {
        private Verifier() {
        }

        /** True when plain, trimmed, is the password the stored form was made from. */
        public static boolean verify(String stored, String plain) {
            if (stored == null || plain == null) {
                return false;
            }
            int separator = stored.indexOf(SEPARATOR);
            if (separator <= 0) {
                return false;
            }
            try {
                byte[] salt = Base64.decode(stored.substring(0, separator), Base64.NO_WRAP);
                byte[] expected = Base64.decode(stored.substring(separator + 1), Base64.NO_WRAP);
                return MessageDigest.isEqual(expected, derive(plain.trim(), salt));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
