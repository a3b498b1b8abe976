/*
 * Drives a browser quick-controls panel. It builds square icon buttons and routes their clicks, by
 * comparing the clicked view with each button's view, to tab-manager actions or the navigator.
 * TabAdapter renders the tab list, one row per BrowserTab, with a thumbnail and a title.
 * refreshTabList copies the tab manager's current list into the adapter and passes the current
 * index to the TabStrip held by the home button. consumeClose refreshes the tab counter, the
 * reload button's enabled state and the desktop-mode icon from the current tab.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;

public final class TabPanel implements TabAnimationHost.MenuController, View.OnClickListener {
  /**
   * List adapter over BrowserTab objects. refreshTabList replaces tabs wholesale. selectedIndex
   * starts at -1, so until a selection arrives every position counts as after it.
   */
  public static final class TabAdapter extends BaseAdapter implements TabStrip.Listener
  {
    ArrayList tabs;
    private LayoutInflater inflater;
    TabListener listener;
    private int selectedIndex;
    
    public TabAdapter(final Activity activity, final TabListener listener) {
      super();
      this.inflater = LayoutInflater.from(activity);
      this.listener = listener;
      this.tabs = new ArrayList();
      this.selectedIndex = -1;
    }
    
    @Override
    public final int getCount() {
      return this.tabs.size();
    }
    
    @Override
    public final Object getItem(final int n) {
      // The cast means tabs must hold only BrowserTab items; any other element throws
      // ClassCastException here and in getView.
      return (BrowserTab)this.tabs.get(n);
    }
    
    @Override
    public final long getItemId(final int n) {
      // Ids are plain positions, so a tab's id shifts when tabs before it are added or removed.
      return n;
    }
    
    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
      final BrowserTab tabInfo = (BrowserTab)this.tabs.get(n);
      // A new row is inflated on every call, and each row gets its own ItemClickListener bound to
      // that row's tab.
      final View inflate = this.inflater.inflate(R.layout.qc_tab, null);
      final ImageView imageView = (ImageView)inflate.findViewById(R.id.thumb);
      final TextView textView = (TextView)inflate.findViewById(R.id.title1);
      final TextView textView2 = (TextView)inflate.findViewById(R.id.title2);
      final Bitmap thumbnail = tabInfo.getThumbnail();
      // Without a thumbnail the image view keeps whatever the qc_tab layout gives it.
      if (thumbnail != null) {
        imageView.setImageBitmap(thumbnail);
      }
      // tabs after the selected index show their title in the second text view
      if (n > this.selectedIndex) {
        // 8 is View.GONE. Example: with selectedIndex 2, position 3 fills title2 while positions 0
        // to 2 fill title1.
        textView.setVisibility(8);
        textView2.setText(tabInfo.getTitle());
      }
      else {
        textView2.setVisibility(8);
        textView.setText(tabInfo.getTitle());
      }
      inflate.setOnClickListener(new ItemClickListener(this, tabInfo));
      return inflate;
    }
    
    @Override
    public final void setSelectedIndex(final int selectedIndex) {
      // Only stores the index; rows change only when getView runs again for them.
      this.selectedIndex = selectedIndex;
    }
  }
  
  public TabPanel(final BrowserActivity activity, final ToolbarSettings tabManager, final BaseToolbarController navigator) {
    super();
    this.activity = activity;
    this.tabManager = tabManager;
    // getDimension returns pixels as a float, and the cast truncates it; this size becomes both
    // width and height of every icon button.
    this.thumbSize = (int)activity.getResources().getDimension(R.dimen.qc_item_size);
    this.navigator = navigator;
  }
  
  // registers the panel as click listener of the first 15 items
  static void bindClickListeners(final TabPanel tabPanel, final TabAnimationItem... array) {
    // The array must hold at least 15 items or an ArrayIndexOutOfBoundsException is thrown; items
    // past the fifteenth get no listener.
    for (int i = 0; i < 15; ++i) {
      array[i].view.setOnClickListener(tabPanel);
    }
  }
  
  public static void refreshTabList(final TabPanel tabPanel) {
    // The adapter receives the tab list object itself, not a copy, so it sees later changes to
    // that list once notified.
    final ArrayList tabList = tabPanel.tabManager.getTabList().tabs;
    tabPanel.navigator.getQuickControls().reset();
    final TabAdapter adapter = tabPanel.adapter;
    adapter.tabs = tabList;
    adapter.notifyDataSetChanged();
    // The strip is reached through the home button's content, read only while the button is
    // enabled, and is told the tab list's current index.
    final TabAnimationItem homeButton = tabPanel.homeButton;
    ((TabStrip)(homeButton.enabled ? homeButton.content : null)).selectTab(tabPanel.tabManager.getTabList().currentIndex);
  }
  
  @Override
  public final boolean consumeClose() {
    // The counter shows the plain count, e.g. three open tabs display "3".
    final int size = this.tabManager.getTabList().tabs.size();
    this.tabCountView.setText(Integer.toString(size));
    final BrowserTab tabInfo = this.tabManager.getCurrentTab();
    if (tabInfo != null) {
      final TabAnimationItem reloadButton = this.reloadButton;
      // The reload button's enabled flag mirrors whether the current tab is loading; a tab without
      // a web view counts as not loading, and with no current tab the flag is left unchanged.
      boolean loading = false;
      if (tabInfo.webView != null) {
        loading = tabInfo.webView.isLoading();
      }
      reloadButton.enabled = loading;
    }
    // The icon shows ic_mobile while the current page's site key has an entry in desktopSites,
    // otherwise the desktop icon; with no current web view the icon is not touched.
    final BrowserWebView webView = this.tabManager.getCurrentWebView();
    if (webView != null) {
      final TabAnimationItem desktopToggleButton = this.desktopToggleButton;
      final WebViewManager webViewManager = this.tabManager.getWebViewManager();
      if (webView != null && webViewManager.desktopSites.get(webView.getSiteKey()) != null) {
        ((ImageView)desktopToggleButton.view).setImageResource(R.drawable.ic_mobile);
      }
      else {
        ((ImageView)desktopToggleButton.view).setImageResource(R.drawable.ic_desktop_holo_dark);
      }
    }
    // Returns true on every path, after the refresh above.
    return true;
  }
  
  @Override
  public final void onClick(final View view) {
    final TabList tabList = this.tabManager.getTabList();
    // The bounds check turns an index of -1 or one past the end into no tab, and the stop, reload
    // and playback buttons then do nothing.
    final int index = tabList.currentIndex;
    final BrowserTab tab;
    if (index >= 0 && index < tabList.tabs.size()) {
      tab = tabList.tabs.get(index);
    }
    else {
      tab = null;
    }
    final BrowserWebView webView = tab != null ? tab.webView : null;
    // Branches are tried in order by view identity; the first match wins and a view matching none
    // is ignored.
    if (this.stopButton.view == view) {
      if (webView != null) {
        webView.stop();
      }
    }
    else if (this.reloadButton.view == view) {
      if (webView != null) {
        webView.reloadPage();
      }
    }
    else if (this.playPauseButton.view == view) {
      // tab is non-null whenever webView is, so reading tab.paused is guarded; playback resumes
      // when paused and pauses otherwise.
      if (webView != null && tab.paused) {
        webView.resumePlayback();
      }
      else if (webView != null) {
        webView.pausePlayback();
      }
    }
    else if (this.menuButton.view == view) {
      this.navigator.dismissMenu(false, true);
    }
    else if (this.bookmarksButton.view == view) {
      this.tabManager.openMenuItem(TabSession.MenuItemKind.Bookmarks);
    }
    else if (this.historyButton.view == view) {
      this.tabManager.openMenuItem(TabSession.MenuItemKind.History);
    }
    else if (this.newTabButton.view == view) {
      this.tabManager.openNewTab();
    }
    else if (this.closeTabButton.view == view) {
      // Closing one or all tabs also dismisses the menu, with the same arguments as the menu
      // button; the other tab-manager actions leave it open.
      this.tabManager.closeCurrentTab();
      this.navigator.dismissMenu(false, true);
    }
    else if (this.closeAllButton.view == view) {
      this.tabManager.closeAllTabs();
      this.navigator.dismissMenu(false, true);
    }
    else if (this.privateButton.view == view) {
      this.tabManager.openPrivateTab();
    }
    else if (this.settingsButton.view == view) {
      this.tabManager.openSettings();
    }
    else if (this.downloadsButton.view == view) {
      this.tabManager.openDownloads();
    }
    else if (this.zoomInButton.view == view) {
      this.tabManager.zoomIn();
    }
    else if (this.shareButton.view == view) {
      this.tabManager.share();
    }
    else if (this.desktopToggleButton.view == view) {
      this.tabManager.toggleDesktopMode();
    }
    else if (this.homeButton.view == view) {
      ((BrowserUiController)this.navigator).goHome();
    }
  }
  
  @Override
  public final void onOpen() {
    this.navigator.onMenuOpen();
  }
  
  /**
   * Wraps a square, centred, unscaled icon of thumbSize pixels in a TabAnimationItem; no click
   * listener is attached here, that is done by bindClickListeners.
   */
  final TabAnimationItem createIconButton(final int imageResource) {
    final ImageView imageView = new ImageView(this.activity);
    imageView.setImageResource(imageResource);
    imageView.setMinimumWidth(this.thumbSize);
    imageView.setMinimumHeight(this.thumbSize);
    imageView.setScaleType(ImageView.ScaleType.CENTER);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(this.thumbSize, this.thumbSize));
    return new TabAnimationItem(imageView);
  }
  
  TabAnimationHost tabHost;
  
  ToolbarSettings tabManager;
  BrowserActivity activity;
  TabAdapter adapter;
  TabAnimationItem homeButton;
  TabAnimationItem newTabButton;
  TabAnimationItem closeTabButton;
  TabAnimationItem closeAllButton;
  TabAnimationItem privateButton;
  TabAnimationItem stopButton;
  TabAnimationItem reloadButton;
  TabAnimationItem playPauseButton;
  TabAnimationItem menuButton;
  TabAnimationItem bookmarksButton;
  TabAnimationItem historyButton;
  TextView tabCountView;
  TabAnimationItem settingsButton;
  TabAnimationItem downloadsButton;
  TabAnimationItem shareButton;
  TabAnimationItem desktopToggleButton;
  TabAnimationItem zoomInButton;
  int thumbSize;
  /**
   * Set once in the constructor; the home branch of onClick casts it to BrowserUiController, so a
   * navigator of another type throws ClassCastException there.
   */
  private final BaseToolbarController navigator;
}
