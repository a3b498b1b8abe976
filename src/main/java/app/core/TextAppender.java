package app.core;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

/**
 * Adds one bulleted line per call to a text being built.
 */
public final class TextAppender {

    private TextAppender() {
    }

    public static void append(SpannableStringBuilder sb, String line) {
        if (sb.length() > 0) {
            sb.append('\n');
        }
        int start = sb.length();
        sb.append(line);
        sb.setSpan(new BulletSpan(12), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
