/*
 * Builds the browser's tab-overview screen from the nav_screen layout and wires its bookmarks,
 * new-tab and more buttons to onClick. initViews hands a TabAdapter over the controller's TabList
 * to the AdapterOwner scroller, starting at the current tab's index. getView creates one
 * TabItemView per tab, records its thumbnail in tabViews and attaches a TabItemClickListener2;
 * onItemInvalidated and closeTab later use that map. A change of orientation throws away every
 * child view and runs initViews again, carrying the scroll position over.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;

import java.util.HashMap;

/**
 * Browser's "expose" screen
 */
public final class NavScreenView extends RelativeLayout implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener, TabList.Listener {
	/**
	 * Used as the context for every TabItemView created in getView.
	 */
	BrowserActivity activity;
	private ImageButton bookmarksButton;
	private ImageButton newTabButton;
	private ImageButton moreButton;
	AdapterOwner scroller;
	/**
	 * Maps each tab to the thumbnail view getView last built for it; initViews replaces the whole
	 * map, so entries from before a rotation are dropped.
	 */
	HashMap<BrowserTab, View> tabViews;
	TabAdapter adapter;
	/**
	 * Handles actions, menus and opening, closing and showing tabs; tabManager supplies the
	 * current tab and does tab selection.
	 */
	ToolbarSettings controller;
	private int orientation;
	BrowserUiController tabManager;
	private boolean showMoreButton;

	/**
	 * Closes the given tab and forgets its thumbnail view.
	 */
	static void closeTab(NavScreenView navScreen, BrowserTab tab) {
		// A null tab does nothing.
		if (tab != null) {
			// The current tab goes through closeCurrentTab and any other through closeTab; either
			// way its map entry is then removed so onItemInvalidated no longer reaches its view.
			if (tab == navScreen.controller.getCurrentTab()) {
				navScreen.controller.closeCurrentTab();
			} else {
				navScreen.controller.closeTab(tab);
			}
			navScreen.tabViews.remove(tab);
		}
	}

	/**
	 * Shows the given tab unless it is already the current one.
	 */
	static void showTabIfNotCurrent(NavScreenView navScreen, BrowserTab tab) {
		if (tab != navScreen.tabManager.getCurrentTab()) {
			navScreen.controller.showTab(tab);
		}
	}

	/**
	 * Constructs "expose" screen.
	 * 
	 * @param activity
	 *            - {@link BrowserActivity}.
	 * @param controller
	 *            - {@link ToolbarSettings}
	 * @param tabManager
	 *            - {@link BrowserUiController}
	 */
	public NavScreenView(BrowserActivity activity, ToolbarSettings controller,
			BrowserUiController tabManager) {
		super(activity);

		this.activity = activity;
		this.controller = controller;
		this.tabManager = tabManager;
		// Kept so onConfigurationChanged can tell a real rotation from other configuration
		// changes.
		this.orientation = activity.getResources().getConfiguration().orientation;

		initViews();
	}

	/**
	 * @see android.widget.PopupMenu.OnMenuItemClickListener
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return this.controller.handleMenuItem(item);
	}

	/**
	 * @see android.view.View
	 */
	@Override
	protected final void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation != this.orientation) {
			// Read before removeAllViews, because initViews inflates a new scroller and the old
			// position would otherwise be lost.
			final int scrollPosition = this.scroller.getScrollPosition();
			this.removeAllViews();
			this.orientation = newConfig.orientation;
			this.initViews();
			// The saved value goes in as the first argument when the new scroller is vertical and
			// as the second otherwise, the other argument being 0.
			this.scroller.scrollTo(this.scroller.vertical ? scrollPosition : 0, this.scroller.vertical ? 0
					: scrollPosition);
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Initiates views after orientation changes.
	 */
	private void initViews() {
		final LayoutInflater inflater = LayoutInflater.from(mContext);

		// Inflating with this as root attaches the layout's children straight to this view.
		inflater.inflate(R.layout.nav_screen, this);
		final String accessibilityForNavScreen = mContext.getResources().getString(
				R.string.accessibility_transition_navscreen);
		this.setContentDescription(accessibilityForNavScreen);
		this.bookmarksButton = (ImageButton) findViewById(R.id.bookmarks);
		this.newTabButton = (ImageButton) findViewById(R.id.newtab);
		this.moreButton = (ImageButton) findViewById(R.id.more);
		this.bookmarksButton.setOnClickListener(this);
		this.newTabButton.setOnClickListener(this);
		this.moreButton.setOnClickListener(this);
		this.scroller = (AdapterOwner) findViewById(R.id.scroller);

		final TabList tabs = this.controller.getTabs();

		// Capacity is sized to the tab count at build time.
		this.tabViews = new HashMap<BrowserTab, View>(tabs.tabs.size());
		this.adapter = new TabAdapter(mContext, tabs);
		// Landscape passes 0 to setOrientation; every other orientation passes 1.
		this.scroller.setOrientation(this.orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1);
		final TabList currentTabs = this.controller.getTabs();
		final BrowserTab currentTab = this.tabManager.getCurrentTab();

	    // The start index is -1 when there is no current tab; indexOf also yields -1 if the
	    // current tab is not in the list.
	    this.scroller.setAdapter(this.adapter, currentTab == null ? -1 : currentTabs.tabs.indexOf(currentTab));
		this.scroller.setOnRemoveListener(new AdapterOwner.RemoveListener(this));
		// The more button is hidden on devices that report a permanent menu key.
		this.showMoreButton = !ViewConfiguration.get(getContext()).hasPermanentMenuKey();

		if (!this.showMoreButton) {
			this.moreButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter supplying a view for each open tab.
	 */
	final class TabAdapter extends BaseAdapter {
		private Context context;
		/**
		 * getCount and getTab read this list on every call, so they always reflect its current
		 * size.
		 */
		TabList tabs;
		// Owning screen, reached from the tab click listener.
		final NavScreenView navScreen = NavScreenView.this;

		/**
		 * @see android.widget.Adapter
		 */
		@Override
		public final Object getItem(int position) {
			return getTab(position);
		}

		public TabAdapter(Context context, TabList tabs) {
			this.context = context;
			this.tabs = tabs;
		}

		/**
		 * @see android.widget.Adapter
		 */
		@Override
		public final int getCount() {
			return this.tabs.tabs.size();
		}

		/**
		 * Gets tab at given position.
		 * 
		 * @param index
		 *            - position.
		 * @return the corresponding tab or <code>null</code>.
		 */
		private BrowserTab getTab(int index) {
			final TabList tabs = this.tabs;

			// Out-of-range positions return null, e.g. index 3 with three tabs.
			return index >= 0 && index < tabs.tabs.size() ? tabs.tabs.get(index)
					: null;
		}

		/**
		 * @see android.widget.Adapter
		 */
		@Override
		public final long getItemId(int position) {
			// The position is the id, so ids shift when earlier tabs are removed.
			return position;
		}

		/**
		 * @see android.widget.Adapter
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			// A fresh view is made on each call and convertView is not reused, so each call
			// replaces the tab's entry in tabViews.
			final TabItemView view = new TabItemView(activity);
			final BrowserTab tab = getTab(position);

			view.tab = tab;
			TabItemView itemView = view;

			if (itemView.tab != null) {
				String title = itemView.tab.getTitle();

				// Falls back to the URL when the tab has no title.
				if (title == null) {
					title = itemView.tab.getUrl();
				}

				itemView.titleView.setText(title);

				if (itemView.tab.isIncognito()) {
					itemView.setIcon(R.drawable.ic_incognito_holo_dark);
				} else {
					itemView.setIcon(0);
				}
			}

			final Bitmap preview = tab.getThumbnail();

			if (preview != null) {
				view.thumbnailView.setImageBitmap(preview);
				if (tab != null) {
					view.thumbnailView.setContentDescription(tab.getTitle());
				}
			}

			// Registers the thumbnail so onItemInvalidated can redraw it later.
			tabViews.put(tab, view.thumbnailView);
			// The listener keeps the position as it was when this view was bound.
			view.setOnClickListener(new TabItemClickListener2(this, view, tab, position));

			return view;
		}
	}

	/**
	 * @see android.view.View
	 */
	@Override
	public final void onClick(View view) {

		if (this.bookmarksButton == view) {

			this.controller.handleAction(TabSession.MenuItemKind.Bookmarks);

		} else if (this.newTabButton == view) {

			// Uses the "homepage" preference, or the default homepage when none is stored.
			final String byDefault = WebViewManager.getInstance().prefs.getString("homepage", WebViewManager.getDefaultHomepage());
			final BrowserTab addedTab = this.controller.openTab(byDefault, false);

			if (addedTab != null) {
				// Busy is set for the span in which the layout listener is registered and the
				// scroller moves to the new tab's index.
				this.controller.setBusy(true);

				final TabList items = this.tabManager.tabs;
				final int index = addedTab == null ? -1 : items.tabs.indexOf(addedTab);

				final AdapterOwner owner = this.scroller;

                owner.setOnLayoutListener(new AdapterOwner.LayoutListener(this, addedTab));
				owner.scrollToItem(index);
				this.controller.setBusy(false);
			}

		} else if (this.moreButton == view) {
			final PopupMenu dropDown = new PopupMenu(mContext, this.moreButton);

			final Menu menu = dropDown.getMenu();

			dropDown.getMenuInflater().inflate(R.menu.browser, menu);
			// The controller adjusts the inflated menu for the current tab before it is shown.
			this.controller.inflateMenu(this.controller.getCurrentTab(), menu);
			dropDown.setOnMenuItemClickListener(this);

			dropDown.show();
		}
	}

	/**
	 * @see TabList.Listener
	 */
	@Override
	public final void onItemInvalidated(BrowserTab item) {
		// Tabs whose view has not been bound have no entry, and nothing is redrawn for them.
		final View thumbView = this.tabViews.get(item);

		if (thumbView != null) {
			thumbView.invalidate();
		}
	}
}
