package app.core;

import android.view.View;

/**
 * View calls of API 21 and later.
 */
final class ViewApi21Compat {
    private ViewApi21Compat() {
    }

    static void clearAnimation(View view) {
        view.clearAnimation();
    }

    static float getElevation(View view) {
        return view.getElevation();
    }

    static boolean hasTransientState(View view) {
        return view.hasTransientState();
    }

    static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
