package app.core;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The bytes of a data: address: base64 or percent-encoded.
 */
final class DataUrlDecoder {
    final byte[] data;
    final String mimeType;

    /** Throws IllegalArgumentException for an address that is not a data: address. */
    DataUrlDecoder(String url) {
        if (!url.startsWith("data:")) {
            throw new IllegalArgumentException("Not a data URL");
        }
        int comma = url.indexOf(',');
        if (comma < 0) {
            throw new IllegalArgumentException("Malformed data URL");
        }
        String header = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        boolean base64 = header.endsWith(";base64");
        String type = base64 ? header.substring(0, header.length() - 7) : header;
        int semicolon = type.indexOf(';');
        mimeType = semicolon >= 0 ? type.substring(0, semicolon) : type;
        data = base64 ? Base64.decode(payload, Base64.DEFAULT)
                : Uri.decode(payload).getBytes(Charset.forName("UTF-8"));
    }
}
