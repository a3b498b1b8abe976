package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the opening of a menu item: once the item has faded in, its slot's items are laid out
 * again in their resting places.
 */
final class ItemAnimationListener extends AnimatorListenerAdapter {
    private final AnimationEndListener previous;

    ItemAnimationListener(AnimationEndListener previous) {
        this.previous = previous;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        previous.outer.layoutItems();
    }
}
