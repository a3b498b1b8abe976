// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Sizes of text and of density-independent lengths.
package app.core;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public final class TextUtil {

    private TextUtil() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }
}
