package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 text as carried in activation messages. */
final class Base64Codec {
    private Base64Codec() {
    }

    /** The decoded UTF-8 text; IllegalArgumentException when the input is no Base64. */
    static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
