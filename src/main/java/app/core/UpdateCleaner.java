package app.core;

import android.content.Context;

/** Removes the files an update download leaves behind once the subscription is gone. */
final class UpdateCleaner {
    private UpdateCleaner() {
    }

    static void clean(Context context) {
        context.getFileStreamPath("download.tmp").delete();
        context.getFileStreamPath("update.apk").delete();
    }
}
