// Stand-in for the embedded web engine's view (Crosswalk, which no reachable registry serves; its
// members keep the short names the project's code calls). The engine itself is not rebuilt: the
// view holds its content object, whose settings WebSettingsXWalk reads.
package org.xwalk.core.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XWalkViewInternal extends FrameLayout {

    /** The view's content; null until the view is built. */
    public Content ˎ;

    public XWalkViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
        ˎ = new Content();
    }

    /** Checks that the engine is used on its thread before the content is read. */
    public static void ͺ() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("The web engine must be used on the UI thread");
        }
    }

    public static final class Content {
        /** The content's settings. */
        public final XWalkSettings ˏ = new XWalkSettings();
    }
}
