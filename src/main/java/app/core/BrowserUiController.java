package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telteno.browser.BrowserActivity;

/**
 * The phone screen of the browser: the page under the URL bar, and the tab overview (tabGrid)
 * shown in its place from the tab switcher button.
 */
public final class BrowserUiController extends BaseToolbarController {
    NavScreenView tabGrid;
    final ToolbarSettings tabControl;
    final TabList tabs;
    private final UiState uiState = new UiState();

    /** Set around changes the overview makes itself, so they do not close it. */
    static final class UiState {
        boolean ignored;
    }

    public BrowserUiController(BrowserActivity activity, ToolbarSettings controller) {
        super(activity, controller);
        this.tabControl = controller;
        this.tabs = controller.getTabList();
    }

    final BrowserTab getCurrentTab() {
        return tabControl.getCurrentTab();
    }

    final UiState getUiState() {
        return uiState;
    }

    /** Shows the overview of the open tabs over the page. */
    final void showTabGrid() {
        stopEditing();
        if (tabGrid == null) {
            tabGrid = new NavScreenView(activity, tabControl, this);
            ((ViewGroup) contentView.getParent()).addView(tabGrid, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            tabGrid.adapter.notifyDataSetChanged();
        }
        tabGrid.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        container.setShown(false);
    }

    /**
     * Closes the overview and shows the page again; animate is kept for the caller's choice, the
     * page simply reappears.
     */
    final void hideTabGrid(View pageView, boolean animate) {
        if (tabGrid != null) {
            tabGrid.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.VISIBLE);
        container.setShown(true);
        if (pageView != null) {
            pageView.requestFocus();
        }
    }

    /** Opens the home page in the current tab. */
    final void goHome() {
        tabControl.openUrl(tabControl.settings.getHomePage());
    }

    /**
     * Makes the tab at position current; with close set the overview closes and the page shows.
     */
    final void selectTab(int position, boolean close) {
        if (position < 0 || position >= tabs.tabs.size()) {
            return;
        }
        BrowserTab tab = tabs.tabs.get(position);
        tabControl.switchToTab(tab);
        if (close) {
            hideTabGrid(tab.containerView, true);
        }
    }

    /**
     * Refreshes the screen after a change from the overview: the grid's items, and the page when
     * the overview is not kept.
     */
    final void update(boolean keepGrid, boolean refreshGrid) {
        if (refreshGrid && tabGrid != null) {
            tabGrid.adapter.notifyDataSetChanged();
        }
        if (!keepGrid && !uiState.ignored && getCurrentTab() != null) {
            onTabUpdated(getCurrentTab());
        }
    }

    @Override
    void onTabRemoved(BrowserTab tab) {
        super.onTabRemoved(tab);
        if (tabGrid != null && tabGrid.getVisibility() == View.VISIBLE && !uiState.ignored) {
            tabGrid.adapter.notifyDataSetChanged();
        }
    }
}
