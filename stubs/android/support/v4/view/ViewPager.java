package android.support.v4.view;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.core.FragmentAdapter;
import app.core.PagerRunnable;
import app.core.SavedStateCreator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the support library's ViewPager, with the members the app calls, including the
 * renamed inner members that PagerRunnable uses (the field and methods named ˊ). The adapter's
 * pages lie side by side, one pager width each; the current page is scrolled into view, and the
 * pages within one of it are kept made.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** The current item. */
    public int ˊ;

    private FragmentAdapter adapter;
    private final ArrayList<Page> pages = new ArrayList<Page>();
    private final PagerRunnable endScrollRunnable = new PagerRunnable(this);
    private int offscreenPageLimit = 1;
    private int scrollState = SCROLL_STATE_IDLE;
    private int restoredItem = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null && ˊ >= adapter.getCount()) {
                ˊ = Math.max(0, adapter.getCount() - 1);
            }
            ˊ(ˊ);
        }
    };

    private static final class Page {
        final Fragment fragment;
        final int position;

        Page(Fragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentAdapter newAdapter) {
        if (adapter != null) {
            adapter.observable.unregisterObserver(observer);
            adapter.startUpdate(null);
            for (Page page : pages) {
                adapter.destroyItem(page.fragment);
            }
            adapter.finishUpdate();
            pages.clear();
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.observable.registerObserver(observer);
            ˊ = restoredItem >= 0 ? Math.min(restoredItem, Math.max(0, adapter.getCount() - 1)) : 0;
            restoredItem = -1;
            ˊ(ˊ);
        }
    }

    public FragmentAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        ˊ(ˊ);
    }

    public int getCurrentItem() {
        return ˊ;
    }

    /** Moves to the item; the pages around it are made once the scroll has ended. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        ˊ = Math.max(0, Math.min(item, adapter.getCount() - 1));
        scrollState = SCROLL_STATE_SETTLING;
        scrollTo(ˊ * getWidth(), 0);
        removeCallbacks(endScrollRunnable);
        post(endScrollRunnable);
    }

    /** Ends the pager's scroll: it goes idle at the current item. */
    public static void ˊ(ViewPager pager) {
        pager.scrollState = SCROLL_STATE_IDLE;
        pager.scrollTo(pager.ˊ * pager.getWidth(), 0);
    }

    /**
     * Makes the pages within the offscreen limit of the item and drops the others. Nothing is
     * changed while a scroll is settling.
     */
    public void ˊ(int item) {
        if (adapter == null || scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, item - offscreenPageLimit);
        int last = Math.min(count - 1, item + offscreenPageLimit);
        adapter.startUpdate(null);
        Iterator<Page> it = pages.iterator();
        while (it.hasNext()) {
            Page page = it.next();
            if (page.position < first || page.position > last) {
                adapter.destroyItem(page.fragment);
                it.remove();
            }
        }
        for (int position = first; position <= last; position++) {
            if (findPage(position) == null) {
                pages.add(new Page(adapter.instantiateItem(this, position), position));
            }
        }
        adapter.finishUpdate();
        requestLayout();
    }

    private Page findPage(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.fragment)) {
                return page;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = adapter != null ? pageOf(child) : null;
            int left = (page != null ? page.position : ˊ) * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        scrollTo(ˊ * width, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = ˊ;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (adapter != null) {
            setCurrentItem(saved.position);
        } else {
            restoredItem = saved.position;
        }
    }

    /** The current item, kept across a restart. */
    public static class SavedState extends View.BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }

        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<SavedState>() {
            private final SavedStateCreator creator = new SavedStateCreator();

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return (SavedState) creator.createFromParcel(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return (SavedState) creator.createFromParcel(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return (SavedState[]) creator.newArray(size);
            }
        };
    }
}
