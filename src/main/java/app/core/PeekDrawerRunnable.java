/*
 * Runs on the drag callback and picks the child from this$0.ˊ(3) when the callback's ˊ field is 3,
 * otherwise from ˊ(5), then computes a target left. It acts only if the child would move toward
 * that target and this$0.ˊ(child) is 0. In that case it places the child through ˋ.ˊ, sets the ˎ
 * flag, invalidates and calls ˊ(). While the layout's ˏ flag is false, it also sends one
 * ACTION_CANCEL to every child and then sets ˏ.
 */
package app.core;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

/**
 * Peeks the drawer on the callback's edge and cancels the touch events of the layout's children.
 */
public final class PeekDrawerRunnable implements Runnable {
    final DrawerLayout.u2cf dragCallback;
    public PeekDrawerRunnable(DrawerLayout.u2cf dragCallback) {
        this.dragCallback = dragCallback;
    }

    @Override
    public final void run() {
    DrawerLayout.u2cf dragCallback = this.dragCallback;
    final int peekDistance = dragCallback.ˋ.ʾ;
    final boolean leftEdge = dragCallback.ˊ == 3;
    final int direction = leftEdge ? 1 : 0;
    final View toCapture;
    final int childLeft;
    if (direction != 0) {
        toCapture = dragCallback.this$0.ˊ(3);
        // On the 3 side, the target is ʾ minus the child's width. For example, width 300 and ʾ 20
        // give -280, leaving the child's right edge at 20. With no child the target is just ʾ.
        childLeft = peekDistance + (toCapture != null ? -toCapture.getWidth() : 0);
    } else {
        toCapture = dragCallback.this$0.ˊ(5);
        // On the other side the target is the layout width minus ʾ, e.g. 1080 - 20 = 1060.
        childLeft = dragCallback.this$0.getWidth() - peekDistance;
    }
    // only peek if the drawer would become more visible on its edge
    // and its lock mode is 0
    if (toCapture != null && ((direction != 0 && toCapture.getLeft() < childLeft) || (!(direction != 0) && toCapture.getLeft() > childLeft))
            && dragCallback.this$0.ˊ(toCapture) == 0) {
        final DrawerLayout.IF lp = (DrawerLayout.IF) toCapture.getLayoutParams();
        dragCallback.ˋ.ˊ(toCapture, childLeft, toCapture.getTop());
        lp.ˎ = true;
        dragCallback.this$0.invalidate();
        dragCallback.ˊ();
        DrawerLayout drawerLayout = dragCallback.this$0;
        if (!drawerLayout.ˏ) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            final int childCount = drawerLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                drawerLayout.getChildAt(i).dispatchTouchEvent(cancelEvent);
            }
            cancelEvent.recycle();
            drawerLayout.ˏ = true;
        }
    }
    }
}
