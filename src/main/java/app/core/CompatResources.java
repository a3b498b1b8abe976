package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Resource and file calls of API 21 and later.
 */
final class CompatResources {
    private CompatResources() {
    }

    static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }

    static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
