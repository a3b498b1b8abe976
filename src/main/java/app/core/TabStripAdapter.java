package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The scrolling row of tab views in the tab strip; one of them is selected (activated).
 */
public class TabStripAdapter extends HorizontalScrollView {
    final LinearLayout tabsContainer;
    private int selectedIndex = -1;

    public TabStripAdapter(Context context) {
        this(context, null);
    }

    public TabStripAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    final int getSelectedIndex() {
        return selectedIndex;
    }

    /** Activates the tab view at index and scrolls it into sight; -1 activates none. */
    final void setSelectedIndex(int index) {
        View old = getSelectedTab();
        if (old != null) {
            old.setActivated(false);
        }
        selectedIndex = index;
        View selected = getSelectedTab();
        if (selected != null) {
            selected.setActivated(true);
            requestChildRectangleOnScreen(tabsContainer, new android.graphics.Rect(selected.getLeft(), 0,
                    selected.getRight(), selected.getHeight()), false);
        }
    }

    final void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    final View getSelectedTab() {
        return selectedIndex >= 0 && selectedIndex < tabsContainer.getChildCount()
                ? tabsContainer.getChildAt(selectedIndex) : null;
    }
}
