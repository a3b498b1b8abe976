/*
 * Static wrappers that let callers hold an OverScroller as a plain Object and drive it only
 * through these methods. Each call casts its argument to OverScroller, so passing any other object
 * throws ClassCastException.
 */
package app.core;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

class OverScrollerCompat {
    public static int getCurrX(Object obj) {
        return ((OverScroller) obj).getCurrX();
    }

    public static int getCurrY(Object obj) {
        return ((OverScroller) obj).getCurrY();
    }

    public static boolean computeScrollOffset(Object obj) {
        return ((OverScroller) obj).computeScrollOffset();
    }

    /**
     * Arguments pass through in OverScroller order: start x, start y, delta x, delta y, then
     * duration in milliseconds.
     */
    public static void startScroll(Object obj, int i, int i2, int i3, int i4, int i5) {
        ((OverScroller) obj).startScroll(i, i2, i3, i4, i5);
    }

    public static void abortAnimation(Object obj) {
        ((OverScroller) obj).abortAnimation();
    }

    public static int getFinalX(Object obj) {
        return ((OverScroller) obj).getFinalX();
    }

    public static int getFinalY(Object obj) {
        return ((OverScroller) obj).getFinalY();
    }

    /**
     * With no interpolator, the context-only constructor is used, so OverScroller falls back to
     * its default interpolation.
     */
    public static Object createScroller(Context context, Interpolator interpolator) {
        if (interpolator != null) {
            return new OverScroller(context, interpolator);
        }
        return new OverScroller(context);
    }
}
