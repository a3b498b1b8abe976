package app.core;

import android.app.Activity;

/**
 * Activity calls of API 21 and later.
 */
final class ActivityCompatLollipop {
    private ActivityCompatLollipop() {
    }

    static void finishAndRemoveTask(Activity activity) {
        activity.finishAndRemoveTask();
    }
}
