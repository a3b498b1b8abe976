package app.core;

import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Transition helpers of the fragment transitions.
 */
final class TransitionHelper {
    private TransitionHelper() {
    }

    /** Supplies the view that a transition runs on. */
    interface ViewSource {
        View getView();
    }

    /** Takes the views off the transition's targets, and off those of each transition in a set. */
    static void removeTargets(Transition transition, ArrayList targets) {
        if (transition instanceof TransitionSet) {
            TransitionSet set = (TransitionSet) transition;
            for (int i = 0; i < set.getTransitionCount(); i++) {
                removeTargets(set.getTransitionAt(i), targets);
            }
            return;
        }
        for (int i = targets.size() - 1; i >= 0; i--) {
            transition.removeTarget((View) targets.get(i));
        }
    }
}
