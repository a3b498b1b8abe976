package app.core;

/**
 * Password helpers of the settings store; the hashing scheme itself is PasswordHasher's.
 */
public final class PasswordUtils {
    private PasswordUtils() {
    }

    public static final class Hasher {
        private Hasher() {
        }

        /** The stored form of the master password (see PasswordHasher). */
        public static String hash(String password) {
            return PasswordHasher.hash(password);
        }
    }
}
