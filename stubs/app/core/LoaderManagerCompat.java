package app.core;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * Stand-in for the support library's loader manager, over the framework LoaderManager of an
 * activity or fragment, which keeps the loaders, starts and stops them with their host and hands
 * their results on.
 */
public class LoaderManagerCompat {
    /** What a loader's client answers; the loaders are framework Loaders. */
    public interface LoaderCallbacks {
        Loader onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader loader, Object data);

        /** The loader was reset: its data must no longer be used. Clients without data to drop skip it. */
        default void onLoaderReset() {
        }
    }

    final LoaderManager manager;

    LoaderManagerCompat(LoaderManager manager) {
        this.manager = manager;
    }

    public Loader initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return manager.initLoader(id, args, new Forwarder(callbacks));
    }

    public Loader restartLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return manager.restartLoader(id, args, new Forwarder(callbacks));
    }

    public void destroyLoader(int id) {
        manager.destroyLoader(id);
    }

    public Loader getLoader(int id) {
        return manager.getLoader(id);
    }

    private static final class Forwarder implements LoaderManager.LoaderCallbacks<Object> {
        private final LoaderCallbacks callbacks;

        Forwarder(LoaderCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            callbacks.onLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            callbacks.onLoaderReset();
        }
    }
}
