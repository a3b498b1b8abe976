package com.telteno.common;

/**
 * An interface for calculating the HMAC of a given message.
 */
public class Hmac {

    /**
     * Compute the HMAC of the input message using the input key.
     * 
     * @param key
     *            The key to use in the HMAC function.
     * @param msg
     *            The message used in the HMAC function.
     * @return The computed HMAC, or null if the key or the message is null or empty.
     */
    public static synchronized byte[] digest(byte[] key, byte[] msg) {
        byte[] result = null;
        // Digests run one at a time because the method is synchronized on the class. A null or
        // empty key or message skips the digest and yields null.
        if (key != null && msg != null && key.length != 0 && msg.length != 0) {
            result = nativeHmacDigest(key, msg);
        }
        return result;
    }

    /**
     * HMAC-SHA256 of msg under key.
     */
    private static byte[] nativeHmacDigest(byte[] key, byte[] msg) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(msg);
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    private Hmac() {
    }
}
