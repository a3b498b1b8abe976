package app.core;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.internal.client.AdSizeParcel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device id and display helpers of the ad views.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** The hashed id of this device, or of "emulator" when it has no id. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return hashDeviceId(id == null ? "emulator" : id);
    }

    /** The upper-case hex MD5 of the id. */
    public static String hashDeviceId(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static int dpToPx(DisplayMetrics metrics, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** Shows a text in the container, in the pixel size of the ad, with the given colours. */
    public static void showText(final ViewGroup container, final AdSizeParcel size, final String text,
            final int foreground, final int background) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ViewHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showText(container, size, text, foreground, background);
                }
            });
            return;
        }
        TextView view = new TextView(container.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(foreground);
        view.setBackgroundColor(background);
        container.addView(view, new ViewGroup.LayoutParams(size.ʼ, size.ˏ));
    }
}
