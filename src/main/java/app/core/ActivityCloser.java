/*
 * Finishes the activity, and on API 21 and up also removes its task.
 */
package app.core;

import android.app.Activity;
import android.os.Build;

public class ActivityCloser extends ApiLevelCompat {
    public static void finishCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21)
            ActivityCompatLollipop.finishAndRemoveTask(activity);
        else
            activity.finish();
    }
}
