/*
 * Looks up, on a worker thread, the package name stored for one scan job in this app's own scan
 * content provider, and hands it to the callback. The query selects the first column of the first
 * row whose id is the job id and whose two other columns match fixed values. The callback receives
 * null when the provider returns no cursor or no matching row, and it is called on this thread,
 * not the UI thread.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.toasts.FsmsToastSafeApp;

public class InstallScanPackageResolver extends Thread {

    private final FsmsToastSafeApp callback;
    private final long jobId;

    public InstallScanPackageResolver(final FsmsToastSafeApp callback, final long jobId) {
        super();
        this.callback = callback;
        this.jobId = jobId;
    }

    @Override
    public void run() {

        String packageName = null;

        final String[] projection = {
            "c9"
        };

        //@formatter:off
		final String[] arg = new String[] {
			Long.toString(this.jobId),
			Integer.toString(0),
			Integer.toString(2),
		};
		//@formatter:on
        final Context context = MobileSecurityApplication.getInstance();
        final String authority = context.getPackageName() + ".ScanContentProvider";
        final Uri uri = Uri.parse("content://" + authority + "/jobs");
        final Cursor cursor = context.getContentResolver().query(uri, projection,
                "_id = ? AND c10 = ? AND c2 = ?", arg, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                packageName = cursor.getString(0);
            }
            cursor.close();
        }

        this.callback.onResult(packageName);
    }

    public interface Listener {
        public void onResult(final String packageName);
    }
}
