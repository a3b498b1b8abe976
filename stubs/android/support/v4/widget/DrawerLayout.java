package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DrawerLayout, with the members the app calls, including the
 * renamed inner members that PeekDrawerRunnable reads. The first child without a layout_gravity is
 * the content; children with layout_gravity left or right are drawers that slide in over it.
 */
public class DrawerLayout extends ViewGroup {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    /** Told when a drawer moves, opens or closes. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;
    /** The children's touch gestures were cancelled by a peek. */
    public boolean ˏ;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    /** The drawer on that edge (3 = left, 5 = right), or null. */
    public View ˊ(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((edgeOf(child) & Gravity.HORIZONTAL_GRAVITY_MASK) == edge) {
                return child;
            }
        }
        return null;
    }

    /** The lock mode of a drawer. */
    public int ˊ(View drawer) {
        return lockMode;
    }

    private int edgeOf(View child) {
        int gravity = ((IF) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
    }

    private boolean isDrawer(View child) {
        return (edgeOf(child) & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    public void openDrawer(int gravity) {
        View drawer = ˊ(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        moveDrawer(drawer, 1f);
    }

    public void closeDrawer(int gravity) {
        View drawer = ˊ(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        moveDrawer(drawer, 0f);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                moveDrawer(child, 0f);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = ˊ(gravity);
        return drawer != null && ((IF) drawer.getLayoutParams()).onScreen == 1f;
    }

    /** Sets how far the drawer is in view (0 closed, 1 open) and tells the listener. */
    void moveDrawer(View drawer, float onScreen) {
        IF lp = (IF) drawer.getLayoutParams();
        float before = lp.onScreen;
        lp.onScreen = onScreen;
        lp.ˎ = false;
        drawer.setVisibility(onScreen > 0f ? VISIBLE : INVISIBLE);
        requestLayout();
        if (listener != null && before != onScreen) {
            listener.onDrawerSlide(drawer, onScreen);
            if (onScreen == 1f) {
                listener.onDrawerOpened(drawer);
            } else if (onScreen == 0f) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE && !isDrawer(child)) {
                continue;
            }
            IF lp = (IF) child.getLayoutParams();
            int childHeight = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
            if (isDrawer(child)) {
                int childWidth = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
                child.measure(childWidth, childHeight);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY), childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            IF lp = (IF) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (!isDrawer(child)) {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + childWidth, lp.topMargin + childHeight);
            } else if ((edgeOf(child) & Gravity.LEFT) == Gravity.LEFT) {
                int left = -childWidth + (int) (childWidth * lp.onScreen);
                child.layout(left, lp.topMargin, left + childWidth, lp.topMargin + childHeight);
            } else {
                int left = width - (int) (childWidth * lp.onScreen);
                child.layout(left, lp.topMargin, left + childWidth, lp.topMargin + childHeight);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new IF(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new IF((MarginLayoutParams) p) : new IF(p.width, p.height);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new IF(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof IF;
    }

    /** Layout params of a child: its edge, how far it is in view, and whether it is peeking (ˎ). */
    public static class IF extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        public float onScreen;
        public boolean ˎ;

        public IF(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_gravity });
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public IF(int width, int height) {
            super(width, height);
        }

        public IF(MarginLayoutParams source) {
            super(source);
        }
    }

    /** Moves a drawer to a position; ʾ is the size of the edge from which a drawer peeks. */
    public static class Dragger {
        final DrawerLayout layout;
        public int ʾ;

        public Dragger(DrawerLayout layout) {
            this.layout = layout;
            this.ʾ = (int) (20 * layout.getResources().getDisplayMetrics().density + 0.5f);
        }

        /** Slides the child so that its left edge is at left; true while it is moving. */
        public boolean ˊ(View child, int left, int top) {
            int width = child.getWidth();
            float onScreen;
            if ((layout.edgeOf(child) & Gravity.LEFT) == Gravity.LEFT) {
                onScreen = width == 0 ? 0f : (float) (left + width) / width;
            } else {
                onScreen = width == 0 ? 0f : (float) (layout.getWidth() - left) / width;
            }
            ((IF) child.getLayoutParams()).onScreen = Math.max(0f, Math.min(1f, onScreen));
            child.offsetLeftAndRight(left - child.getLeft());
            child.offsetTopAndBottom(top - child.getTop());
            child.setVisibility(VISIBLE);
            return false;
        }
    }

    /** The drag callback of one edge (ˊ: 3 left, 5 right) over its layout. */
    public static class u2cf {
        public final DrawerLayout this$0;
        public final int ˊ;
        public final Dragger ˋ;

        public u2cf(DrawerLayout layout, int gravity) {
            this.this$0 = layout;
            this.ˊ = gravity;
            this.ˋ = new Dragger(layout);
        }

        /** Closes the drawer of the other edge, so only one is in view. */
        public void ˊ() {
            View other = this$0.ˊ(ˊ == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT);
            if (other != null) {
                this$0.moveDrawer(other, 0f);
            }
        }
    }
}
