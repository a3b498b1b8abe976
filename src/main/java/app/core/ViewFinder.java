package app.core;

import android.view.View;

/**
 * Finds views by id in a view tree that may not exist yet.
 */
abstract class ViewFinder {
    abstract View findView(int id);

    abstract boolean hasView();
}
