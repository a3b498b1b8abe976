package app.core;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Runs a view's animation in a hardware layer, and drops the layer when it ends.
 */
final class TaskRunner {
    private TaskRunner() {
    }

    /** The view whose layer is dropped when the animation ends. */
    static final class TaskHolder {
        final View target;

        TaskHolder(View target) {
            this.target = target;
        }
    }

    static void withLayer(ViewPropertyAnimator animator, View view) {
        LayerHelper.setLayerType(view, View.LAYER_TYPE_HARDWARE, null);
        animator.withEndAction(new HolderRunnable(new TaskHolder(view)));
    }
}
