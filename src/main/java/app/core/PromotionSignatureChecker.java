package app.core;

import android.content.Context;
import android.util.Base64;

import com.telteno.common.Hmac;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Checks the signed texts of a promotion message. Each comes as "text#signature", the signature
 * being Base64 of the HMAC of the text under this installation's activation id, which only the
 * update server shares. Without an activation id nothing passes.
 */
public final class PromotionSignatureChecker {
    private final Context context;

    public PromotionSignatureChecker(Context context) {
        this.context = context;
    }

    /** The message text, or null when its signature is missing or wrong. */
    public String checkMessage(String signed) {
        return check(signed);
    }

    /** The store URL, or null when its signature is missing or wrong. */
    public String checkUrl(String signed) {
        return check(signed);
    }

    private String check(String signed) {
        if (signed == null) {
            return null;
        }
        int separator = signed.lastIndexOf('#');
        String activationId = FsmsUpdateInformation.getInstance(context).getActivationId();
        if (separator <= 0 || activationId == null || activationId.length() == 0) {
            return null;
        }
        String text = signed.substring(0, separator);
        byte[] expected = Hmac.digest(activationId.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8));
        byte[] given;
        try {
            given = Base64.decode(signed.substring(separator + 1), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return expected != null && MessageDigest.isEqual(expected, given) ? text : null;
    }
}
