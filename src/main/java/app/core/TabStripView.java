/*
 * Builds the browser's tab strip: a TabStripAdapter row holding one TabView per BrowserTab, next
 * to a new-tab button that overlaps the row by tabAddOverlap. setTabs rebuilds the row and
 * tabViews from a tab list and selects the model's current index, and onConfigurationChanged
 * reapplies the tab width resource. Every click passes through onClick: the button opens a tab,
 * the selected tab ends editing or shows the title bar, and any other tab is selected and switched
 * to. Each TabView fills a slanted shape from two bitmap shaders shared by all tabs and rebuilt
 * when the title bar width or tab height changes.
 */
package app.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Horizontal strip of tab views plus a new-tab button. It keeps one TabView per BrowserTab in
 * tabViews and handles clicks for the button, the tabs and the close buttons.
 */
public final class TabStripView extends LinearLayout implements View.OnClickListener {
  final ToolbarSettings model;
  final TabList tabList;
  final ToolbarController controller;
  final BrowserActivity activity;
  final TabStripAdapter tabStrip;
  /** The row of tabs, hidden while collapsed (quick controls on). */
  View bar;
  boolean collapsed;
  final ImageButton newTabButton;
  /**
   * Read from resources here and in onConfigurationChanged, then written into each TabView's
   * layout params.
   */
  int tabWidth;
  /**
   * Width of the slant on each tab's right edge; also used as each tab's right padding.
   */
  final int tabSlice;
  /**
   * Used as each TabView's left padding.
   */
  final int tabOverlap;
  /**
   * How far the new-tab button is pulled left over the strip; it is also taken off the measured
   * width when tabs are not full width.
   */
  private final int tabAddOverlap;
  /**
   * Keyed by BrowserTab and emptied at the start of each setTabs.
   */
  final HashMap tabViews;
  /**
   * Stays -1 until the first layout sets it.
   */
  private int newTabOffset;
  /**
   * When true the new-tab button is not positioned and the measured width is not reduced.
   */
  boolean tabsFullWidth;
  final Drawable urlBarBackground;
  final Drawable inactiveBackground;
  /**
   * Size the shared shaders were last built for; starting at 0 makes the first draw with a
   * positive size build them.
   */
  int shaderWidth = 0;
  int shaderHeight = 0;
  final Paint activePaint = new Paint();
  final Paint inactivePaint = new Paint();
  final Paint focusPaint = new Paint();
  /**
   * Stays null until a draw sees a positive size; until then TabViews draw no background shape.
   */
  BitmapShader activeShader;
  BitmapShader inactiveShader;
  final Matrix activeMatrix = new Matrix();
  final Matrix inactiveMatrix = new Matrix();
  public TabStripView(BrowserActivity activity, ToolbarSettings model, ToolbarController controller) {
    super(activity);
    this.activity = activity;
    this.model = model;
    this.tabList = model.getTabList();
    this.controller = controller;
    Resources r = activity.getResources();
    this.tabWidth = (int) r.getDimension(R.dimen.tab_width);
    this.urlBarBackground = r.getDrawable(R.drawable.bg_urlbar);
    this.inactiveBackground = r.getDrawable(R.drawable.browsertab_inactive);
    this.tabViews = new HashMap();
    LayoutInflater.from(activity).inflate(R.layout.tab_bar, this);
    setPadding(0, (int) r.getDimension(R.dimen.tab_padding_top), 0, 0);
    // bar and tabStrip refer to the same view.
    this.tabStrip = (TabStripAdapter) findViewById(R.id.tabs);
    this.bar = this.tabStrip;
    this.newTabButton = (ImageButton) findViewById(R.id.newtab);
    this.newTabButton.setOnClickListener(this);
    this.newTabOffset = -1;
    this.tabOverlap = (int) r.getDimension(R.dimen.tab_overlap);
    this.tabAddOverlap = (int) r.getDimension(R.dimen.tab_addoverlap);
    this.tabSlice = (int) r.getDimension(R.dimen.tab_slice);
    // Runs before the paints are configured, which is fine because the paints are only used while
    // drawing.
    setTabs(model.getTabList().tabs);
    this.activePaint.setStyle(Paint.Style.FILL);
    this.activePaint.setAntiAlias(true);
    this.inactivePaint.setStyle(Paint.Style.FILL);
    this.inactivePaint.setAntiAlias(true);
    this.focusPaint.setStyle(Paint.Style.STROKE);
    this.focusPaint.setStrokeWidth(r.getDimension(R.dimen.tab_focus_stroke));
    this.focusPaint.setAntiAlias(true);
    this.focusPaint.setColor(-6697984);
  }
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    tabWidth = (int) activity.getResources().getDimension(R.dimen.tab_width);
    TabStripAdapter adapt = tabStrip;
    // Every child of the container is cast to TabView, so only TabViews may be added to it.
    int childCount = adapt.tabsContainer.getChildCount();
    for(int i = 0; i < childCount; i++) {
      TabView v = (TabView) adapt.tabsContainer.getChildAt(i);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
      lp.width = tabWidth;
      lp.height = LayoutParams.MATCH_PARENT;
      v.setLayoutParams(lp);
    }
    // Calls setSelectedIndex with the index it already has, once the new widths are set.
    int n = adapt.getSelectedIndex();
    adapt.setSelectedIndex(n);
  }
  final class TabView extends LinearLayout implements View.OnClickListener {
    BrowserTab tab;
    TextView titleView;
    ImageView faviconView;
    private Path fillPath;
    private Path strokePath;
    private ImageView lockView;
    private ImageView closeButton;
    private View incognitoView;
    private View snapshotView;
    private View  content;
    private boolean activated;
    private int[] location;
    public TabView(Activity context, BrowserTab tab) {
      super(context);
      setWillNotDraw(false);
      this.fillPath = new Path();
      this.strokePath = new Path();
      this.location = new int[2];
      this.tab = tab;
      setGravity(16);
      setOrientation(0);
      // Left padding tabOverlap and right padding tabSlice keep the content clear of the overlap
      // and the slanted edge.
      setPadding(tabOverlap, 0, tabSlice, 0);
      content = LayoutInflater.from(getContext()).inflate(R.layout.tab_title, this, true);
      titleView = (TextView) content.findViewById(R.id.title);
      faviconView = (ImageView) content.findViewById(R.id.favicon);
      lockView = (ImageView) content.findViewById(R.id.lock);
      closeButton = (ImageView) content.findViewById(R.id.close);
      closeButton.setOnClickListener(this);
      incognitoView = (View) content.findViewById(R.id.incognito);
      snapshotView = (View) content.findViewById(R.id.snapshot);
      this.activated = false;
      // A tab without a title shows its URL.
      String title = this.tab.getTitle();
      if (title == null)
        title = this.tab.getUrl();
      titleView.setText(title);
      // Without a favicon the image from the layout stays.
      if (this.tab.getFavicon() != null) {
        LayerDrawable d = controller.createFaviconDrawable(this.tab.getFavicon());
        this.faviconView.setImageDrawable(d);
      }
      updateIncognito();
    }
    @Override
    public final void onClick(View view) {
      if (view == closeButton) {
        BrowserTab t = tab;
        TabList list = tabList;
        int index = list.currentIndex;
        // The current tab is looked up with a bounds check; for example, a currentIndex of -1
        // gives null, so this tab goes through closeTab.
        if (t == (((index < 0 || index >= list.tabs.size()) ? null : list.tabs.get(index))))
          model.closeCurrentTab();
        else
          model.closeTab(tab);
      }
    }
    /** Shows the tab's current title, icon and mode again. */
    final void refresh() {
      // A null favicon leaves the previous image in place.
      String title = this.tab.getTitle();
      titleView.setText(title == null ? this.tab.getUrl() : title);
      if (this.tab.getFavicon() != null)
        this.faviconView.setImageDrawable(controller.createFaviconDrawable(this.tab.getFavicon()));
      updateIncognito();
      invalidate();
    }

    final void updateIncognito() {
      incognitoView.setVisibility(tab.isPrivateBrowsing() ? View.VISIBLE : View.GONE);
      // The snapshot marker is always hidden.
      snapshotView.setVisibility(View.GONE);
    }
    @Override
    public final void setActivated(boolean activated) {
      this.activated = activated;
      closeButton.setVisibility(this.activated ? View.VISIBLE : View.GONE);
      faviconView.setVisibility(this.activated ? View.GONE : View.VISIBLE);
      titleView.setTextAppearance(activity, this.activated ? R.style.TabTitleSelected : R.style.TabTitleUnselected);
      setHorizontalFadingEdgeEnabled(!this.activated);
      super.setActivated(activated);
      // Needs LinearLayout params, so the view must already be in the container; setTabs calls
      // this after addView.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
      lp.width = tabWidth;
      lp.height = LayoutParams.MATCH_PARENT;
      setLayoutParams(lp);
      setFocusable(!activated);
      postInvalidate();
    }
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      // For example, with w=200, h=40 and tabSlice=20, the fill runs (0,40), (0,0), (180,0),
      // (200,40) and closes. The stroke follows the same points without closing, so its bottom
      // edge is not drawn.
      Path f = fillPath;
      Path s = strokePath;
      int h = b - t;
      int w = r - l;
      f.reset();
      f.moveTo(0.0f, h);
      f.lineTo(0.0f, 0.0f);
      f.lineTo(w - tabSlice, 0.0f);
      f.lineTo(w, h);
      f.close();
      s.reset();
      s.moveTo(0.0f, h);
      s.lineTo(0.0f, 0.0f);
      s.lineTo(w - tabSlice, 0.0f);
      s.lineTo(w, h);
    }
    @Override
    protected final void dispatchDraw(Canvas canvas) {
      // Rebuild the background shaders when the title bar width or tab height changes
      if (shaderWidth != controller.getTitleBarWidth() || shaderHeight != getHeight()) {
        shaderWidth = controller.getTitleBarWidth();
        shaderHeight = getHeight();
        // With a zero size the new size is still recorded, so no rebuild is tried until the size
        // changes again.
        if (shaderWidth > 0 && shaderHeight > 0) {
          int w = shaderWidth;
          int h = shaderHeight;
          Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
          Canvas c = new Canvas(bitmap);
          urlBarBackground.setBounds(0, 0, w, h);
          urlBarBackground.draw(c);
          // Detaches the bitmap from the temporary canvas once the background is drawn into it.
          c.setBitmap(null);
          Bitmap inactiveBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
          c = new Canvas(inactiveBitmap);
          inactiveBackground.setBounds(0, 0, w, h);
          inactiveBackground.draw(c);
          c.setBitmap(null);
          // CLAMP repeats the edge pixels wherever a shape reaches past the bitmap.
          activeShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          activePaint.setShader(activeShader);
          inactiveShader = new BitmapShader(inactiveBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          inactivePaint.setShader(inactiveShader);
        }
      }
      if (activeShader != null && inactiveShader != null) {
        int count = canvas.save();
        int[] location = this.location;
        getLocationInWindow(location);
        Paint paint = this.activated ? activePaint : inactivePaint;
        Path path = fillPath;
        int x = location[0];
        Matrix m = (this.activated ? activeMatrix : inactiveMatrix);
        // Shifting by the tab's window x makes each tab sample the bitmap at its own place on
        // screen, so adjacent tabs show one continuous background; a tab at x=300 starts at bitmap
        // column 300.
        m.setTranslate(-x, 0.0f);
        (this.activated ? activeShader : inactiveShader).setLocalMatrix(m);
        canvas.drawPath(path, paint);
        if (isFocused())
          canvas.drawPath(strokePath, focusPaint);
        canvas.restoreToCount(count);
      }
      // The tab's children draw over the background shape.
      super.dispatchDraw(canvas);
    }
  }
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    if (!tabsFullWidth)
      width -= tabAddOverlap;
    setMeasuredDimension(width, getMeasuredHeight());
  }
  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    // For example, with no padding, available=500, strip width 480, a 60-wide button and
    // tabAddOverlap 10, newTabOffset is 50. Since 20<50 the strip shrinks to 450 and the button
    // spans 440 to 490.
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int tw = tabStrip.getMeasuredWidth();
    int available = r - l - paddingLeft;
    if (tabsFullWidth)
      newTabOffset = 0;
    else {
      newTabOffset = newTabButton.getMeasuredWidth() - tabAddOverlap;
      if ((available - tw) < newTabOffset)
        tw = available - newTabOffset;
    }
    // The bottom is b - t, the view's own height, because child coordinates are relative to this
    // view.
    tabStrip.layout(paddingLeft, paddingTop, paddingLeft + tw, b - t);
    if (!tabsFullWidth)
      newTabButton.layout(paddingLeft + tw - tabAddOverlap, paddingTop, paddingLeft + tw + newTabOffset - tabAddOverlap, b - t);
  }
  @Override
  public final void onClick(View v) {
    if (newTabButton == v)
      model.openNewTab();
    else
      if (tabStrip.getSelectedTab() == v) {
        // In both modes a click on the selected tab while editing a non-incognito tab stops
        // editing and hides the title bar. Otherwise the UI state is reset and the title bar is
        // shown in full-width mode or revealed in the other mode.
        if (tabsFullWidth) {
          if (controller.isEditing()) {
            boolean isIncognito = false;
            TabList list = tabList;
            int index = list.currentIndex;
            // Bounds-checked lookup; an index outside the list counts as no tab and therefore not
            // incognito.
            BrowserTab tab = ((index < 0 || index >= list.tabs.size()) ? null : list.tabs.get(index));
            if (tab != null)
              isIncognito = tab.incognito;
            if (!isIncognito) {
              controller.stopEditing();
              controller.hideTitleBar();
              return;
            }
          }
          controller.ui.resetState();
          controller.showTitleBar(false, false);
        } else {
          if (controller.isEditing()) {
            boolean isIncognito = false;
            TabList list = tabList;
            int index = list.currentIndex;
            BrowserTab tab = ((index < 0 || index >= list.tabs.size()) ? null : list.tabs.get(index));
            if (tab != null)
              isIncognito = tab.incognito;
            if (!isIncognito) {
              controller.stopEditing();
              controller.hideTitleBar();
              return;
            }
          }
          controller.ui.resetState();
          controller.revealTitleBar();
        }
      }
      else {
        if (v instanceof TabView) {
          BrowserTab t = ((TabView) v).tab;
          // A view that is not in the container gives -1 and the click is ignored.
          int idx = tabStrip.tabsContainer.indexOfChild(v);
          if (idx >= 0) {
            tabStrip.setSelectedIndex(idx);
            model.switchToTab(t);
          }
        }
      }
  }
  /**
   * Views are keyed by BrowserTab, so a BrowserTab added twice maps only to its last view.
   */
  final TabView createTabView(BrowserTab tab) {
    TabView view = new TabView(activity, tab);
    // Views are keyed by BrowserTab, so adding the same tab twice keeps only the later view.
    tabViews.put(tab, view);
    view.setOnClickListener(this);
    return view;
  }
  /**
   * Every tab starts inactive; the selection then comes from the model's TabList index, not from
   * the passed list.
   */
  final void setTabs(ArrayList tabs) {
    tabStrip.tabsContainer.removeAllViews();
    tabViews.clear();
    ArrayList tabList = tabs;
    for (int i = 0, size = tabList.size(); i < size; i++) {
      BrowserTab element = (BrowserTab) tabList.get(i);
      TabView tab = createTabView(element);
      tabStrip.tabsContainer.addView(tab);
      tab.setActivated(false);
    }
    tabStrip.setSelectedIndex(this.tabList.currentIndex);
  }
}
