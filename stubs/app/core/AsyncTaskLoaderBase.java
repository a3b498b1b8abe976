package app.core;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Stand-in for the support library's AsyncTaskLoader: the framework AsyncTaskLoader loads in the
 * background and delivers on the main thread.
 */
public abstract class AsyncTaskLoaderBase extends AsyncTaskLoader<Object> {
    public AsyncTaskLoaderBase(Context context) {
        super(context);
    }
}
