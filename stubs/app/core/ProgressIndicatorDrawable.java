// Stand-in for the support library's circular progress drawable (MaterialProgressDrawable under
// the names the project's ProgressAnimationListener calls): the spinning ring's state.
package app.core;

import android.graphics.drawable.Drawable;

final class ProgressIndicatorDrawable {
    boolean endingCycle;
    float rotation;
    final Ring ring = new Ring();

    /** The ring's arc, its colours and the view that draws it. */
    static final class Ring {
        float prevStart;
        float start;
        float prevEnd;
        float end;
        float prevSweep;
        float sweep;
        int[] colors = {0xFF2E7D32};
        int colorIndex;
        int color = colors[0];
        boolean invalidateNeeded;
        Drawable.Callback callback;
    }
}
