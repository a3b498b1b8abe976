/*
 * Reads string values through the ToolbarSettings context's content resolver on an AsyncTask
 * background thread, then passes the array to the callback on the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.webkit.ValueCallback;

final class ProviderQueryTask extends AsyncTask<Void, Void, String[]> {
    private ToolbarSettings activity;
    private ValueCallback callback;

    @Override
    public final String[] doInBackground(Void... args) {
        return ProtectionObserver.queryValues(activity.context.getContentResolver());
    }

    @Override
    public final void onPostExecute(String[] results) {
        callback.onReceiveValue(results);
    }

    ProviderQueryTask(ToolbarSettings activity, ValueCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
