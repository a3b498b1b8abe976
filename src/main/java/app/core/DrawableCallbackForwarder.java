/*
 * Passes invalidate, schedule and unschedule requests from any drawable on to the owner drawable's
 * own self methods, so a wrapped drawable's redraw and animation requests surface as the owner's.
 */
package app.core;

import android.graphics.drawable.Drawable;

// Capability to receive drawable callbacks from a real drawable
//
final class DrawableCallbackForwarder implements Drawable.Callback {
    final Drawable owner;

    DrawableCallbackForwarder(Drawable owner) {
        this.owner = owner;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        owner.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        owner.scheduleSelf(what, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        owner.unscheduleSelf(what);
    }
}
