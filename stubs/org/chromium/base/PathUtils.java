// Stand-in for the embedded web engine's path helper (Chromium base, part of Crosswalk, which no
// reachable registry serves).
package org.chromium.base;

import android.content.Context;

public abstract class PathUtils {
    private PathUtils() {
    }

    /** The directory where the engine keeps its profile data (local storage, databases). */
    public static String getDataDirectory(Context context) {
        return context.getDir("xwalkcore", Context.MODE_PRIVATE).getPath();
    }
}
