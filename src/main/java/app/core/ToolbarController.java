/*
 * Drives the browser toolbar in a layout that puts a tab strip into the action bar's custom view,
 * building on BaseToolbarController's tab and URL callbacks. Tab add, remove, title and favicon
 * events are mirrored into the TabStripView's per-tab views, with 150 ms scale and fade animations
 * for additions and removals. When the inherited showing flag is set, most layout, list and reset
 * callbacks post a HideActionBarTask to the handler instead of hiding at once. Tab selection and
 * removal first cancel any container translation and set suppressLayout around the base-class
 * work.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.WebView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ToolbarController extends BaseToolbarController
{

    public ToolbarController(BrowserActivity browseractivity, ToolbarSettings toolbarsettings)
    {
        super(browseractivity, toolbarsettings);
        // The handler and tabStrip must exist before the onVisibilityChanged call at the end,
        // because that call may post to the handler and it updates the strip.
        handler = new Handler();
        toolbarViews = (ToolbarViews)container.views;
        tabStrip = new TabStripView(activity, tabList, this);
        actionBar = activity.getActionBar();
        actionBar.setNavigationMode(0);
        // Display option 16 shows only the custom view, which then receives the tab strip; the
        // quick-controls preference defaults to false.
        actionBar.setDisplayOptions(16);
        actionBar.setCustomView(tabStrip);
        onVisibilityChanged(WebViewManager.getInstance().prefs.getBoolean("enable_quick_controls", false));
    }

    /**
     * After the base class attaches the tab, the action bar is shown again when showing is set.
     */
    public final void onTabAttached(TabSession.MenuItemKind menuitemkind, Bundle bundle)
    {
        super.onTabAttached(menuitemkind, bundle);
        if(showing)
            actionBar.show();
    }

    public final void onVisibilityChanged(boolean flag)
    {
        super.onVisibilityChanged(flag);
        // Because the hide is posted, the immediate show below (when flag is false) runs first,
        // and the posted hide still takes effect afterwards.
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
        if(!flag)
            actionBar.show();
        TabStripView tabstripview = tabStrip;
        tabstripview.collapsed = showing;
        // When collapsed, the strip's bar is set to 8 (GONE); otherwise it is set to 0 (VISIBLE).
        // Every tab then refreshes its state.
        tabstripview.bar.setVisibility(tabstripview.collapsed ? 8 : 0);
        Iterator iterator = tabManager.tabs.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            BrowserTab tabinfo = (BrowserTab)iterator.next();
            tabinfo.refreshState();
        } while(true);
    }

    /**
     * Layout changes, list changes and resets re-post the hide when showing, so the action bar
     * stays hidden after those events.
     */
    final void onLayoutChangedInternal()
    {
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
    }

    public final void onReset()
    {
        super.onReset();
        toolbarViews.clear();
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
    }

    public final void dismiss()
    {
        hideTabs();
    }

    /**
     * Always returns true, so the menu is shown. The bookmarks item is hidden, and the incognito
     * item is visible only below API level 19.
     */
    public final boolean onPrepareMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.bookmarks_menu_id);
        if(menuitem != null)
            menuitem.setVisible(false);
        MenuItem menuitem1 = menu.findItem(R.id.incognito_menu_id);
        if(menuitem1 != null)
            menuitem1.setVisible(Build.VERSION.SDK_INT < 19);
        return true;
    }

    /**
     * Looks up the strip view already made for the tab and grows it horizontally from 0 to full
     * width over 150 ms; TabAnimationListener completes the addition when the animation ends.
     */
    public final void onTabAdded(BrowserTab tabinfo)
    {
        TabStripView tabstripview = tabStrip;
        TabStripView.TabView tabview = (TabStripView.TabView)tabstripview.tabViews.get(tabinfo);
        ObjectAnimator objectanimator = ObjectAnimator.ofFloat(tabview, "scaleX", new float[] {
            0.0F, 1.0F
        });
        objectanimator.setDuration(150L);
        objectanimator.addListener(new TabAnimationListener(tabstripview, tabinfo, tabview));
        objectanimator.start();
    }

    public final void onTabSelected(BrowserTab tabinfo)
    {
        ToolbarContainer toolbarcontainer = container;
        // Any running translation is cancelled and cleared, and the container is reset to offset
        // 0, before the base class selects the tab; suppressLayout stays true until either exit
        // below.
        if(toolbarcontainer.translationAnimator != null)
        {
            toolbarcontainer.translationAnimator.cancel();
            toolbarcontainer.translationAnimator = null;
        }
        toolbarcontainer.setTranslationY(0.0F);
        container.suppressLayout = true;
        super.onTabSelected(tabinfo);
        if(tabinfo.webView == null)
        {
            container.suppressLayout = false;
            return;
        }
        TabStripView tabstripview = tabStrip;
        TabStripAdapter tabstripadapter = tabstripview.tabStrip;
        TabList tablist = tabstripview.tabList;
        int i;
        // indexOf returns -1 when the tab is missing from the strip's list, and
        // setSelectedPosition receives that value.
        if(tabinfo == null)
            i = -1;
        else
            i = tablist.tabs.indexOf(tabinfo);
        tabstripadapter.setSelectedPosition(i);
        // A pending tab resends its display URL through the base class's onUrlSelected.
        if(tabinfo != null && tabinfo.pending)
        {
            String s = tabinfo.getDisplayUrl();
            super.onUrlSelected(s);
        }
        container.suppressLayout = false;
    }

    public final void onTabListChanged(ArrayList arraylist)
    {
        tabStrip.setTabs(arraylist);
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
    }

    public final void onTabRemoved(BrowserTab tabinfo)
    {
        // Same translation reset and suppressLayout bracketing as in onTabSelected.
        ToolbarContainer toolbarcontainer = container;
        if(toolbarcontainer.translationAnimator != null)
        {
            toolbarcontainer.translationAnimator.cancel();
            toolbarcontainer.translationAnimator = null;
        }
        toolbarcontainer.setTranslationY(0.0F);
        container.suppressLayout = true;
        super.onTabRemoved(tabinfo);
        TabStripView tabstripview = tabStrip;
        TabStripView.TabView tabview = (TabStripView.TabView)tabstripview.tabViews.get(tabinfo);
        // If the strip has a view for the tab, it shrinks on both axes and fades out over 150 ms,
        // and TabRemoveListener finishes the removal. Otherwise the map entry is removed at once.
        if(tabview != null)
        {
            ObjectAnimator objectanimator = ObjectAnimator.ofFloat(tabview, "scaleX", new float[] {
                1.0F, 0.0F
            });
            ObjectAnimator objectanimator1 = ObjectAnimator.ofFloat(tabview, "scaleY", new float[] {
                1.0F, 0.0F
            });
            ObjectAnimator objectanimator2 = ObjectAnimator.ofFloat(tabview, "alpha", new float[] {
                1.0F, 0.0F
            });
            AnimatorSet animatorset = new AnimatorSet();
            animatorset.playTogether(objectanimator, objectanimator1, objectanimator2);
            animatorset.setDuration(150L);
            animatorset.addListener(new TabRemoveListener(tabstripview, tabview, tabinfo));
            animatorset.start();
        } else
        {
            tabstripview.tabViews.remove(tabinfo);
        }
        container.suppressLayout = false;
    }

    /**
     * Returns 0 while contentView is null.
     */
    final int getTabStripWidth()
    {
        int i = 0;
        if(contentView != null)
            i = contentView.getWidth();
        return i;
    }

    /**
     * When showing is set, the container is hidden before the base class applies the new state.
     */
    public final void setToolbarState(boolean flag, boolean flag1)
    {
        if(showing)
            container.setShown(false);
        super.setToolbarState(flag, flag1);
    }

    /**
     * Starting an action mode hides the tabs unless the toolbar views are already collapsed.
     */
    public final void onActionModeStarted(ActionMode actionmode)
    {
        if(!container.views.isCollapsed())
            hideTabs();
    }

    /**
     * The hide is posted first. When flag is true, the container is also shown (if showing is set)
     * and the tabs are restored.
     */
    public final void onReset(boolean flag)
    {
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
        if(flag)
        {
            if(showing)
                container.setShown(true);
            restoreTabs();
        }
    }

    /**
     * The back and forward icons reflect whether the tab's WebView can navigate, and a tab without
     * a WebView shows both as disabled. A null tab skips the icons, but updateButtons still runs.
     */
    protected final void updateNavigationButtons(BrowserTab tabinfo)
    {
        ToolbarViews toolbarviews = toolbarViews;
        if(tabinfo != null)
        {
            int i;
            int j;
            boolean flag;
            boolean flag1;
            if(tabinfo.webView != null)
                flag1 = tabinfo.webView.canGoBack();
            else
                flag1 = false;
            if(flag1)
                i = R.drawable.ic_back_holo_dark;
            else
                i = R.drawable.ic_back_disabled_holo_dark;
            toolbarviews.backButton.setImageResource(i);
            if(tabinfo.webView != null)
                flag = tabinfo.webView.canGoForward();
            else
                flag = false;
            if(flag)
                j = R.drawable.ic_forward_holo_dark;
            else
                j = R.drawable.ic_forward_disabled_holo_dark;
            toolbarviews.forwardButton.setImageResource(j);
        }
        toolbarviews.updateButtons();
    }

    /**
     * The title is preferred. Only when it is null does the strip show the URL formatted by
     * TitleFormatter, and when both are null the old text stays. refresh runs whenever the view
     * exists.
     */
    public final void onTitleChanged(BrowserTab tabinfo)
    {
        super.onTitleChanged(tabinfo);
        TabStripView tabstripview = tabStrip;
        String s = tabinfo.getUrl();
        String s1 = tabinfo.getTitle();
        TabStripView.TabView tabview = (TabStripView.TabView)tabstripview.tabViews.get(tabinfo);
        if(tabview != null)
        {
            if(s1 != null)
                tabview.titleView.setText(s1);
            else
            if(s != null)
            {
                String s2 = TitleFormatter.format(s);
                tabview.titleView.setText(s2);
            }
            tabview.refresh();
        }
    }

    /**
     * A null favicon falls back to defaultFavicon inside createFaviconDrawable.
     */
    public final void onFaviconChanged(BrowserTab tabinfo)
    {
        super.onFaviconChanged(tabinfo);
        TabStripView tabstripview = tabStrip;
        Bitmap bitmap = tabinfo.getFavicon();
        TabStripView.TabView tabview = (TabStripView.TabView)tabstripview.tabViews.get(tabinfo);
        if(tabview != null)
        {
            LayerDrawable layerdrawable = createFaviconDrawable(bitmap);
            tabview.faviconView.setImageDrawable(layerdrawable);
        }
    }

    public final void onLayoutChanged()
    {
        super.onLayoutChanged();
        if(showing)
        {
            Handler handler1 = handler;
            handler1.post(new HideActionBarTask(this));
        }
    }

    /**
     * Only key-down events (action 0) with a current tab are handled. Returning false leaves the
     * key to other handlers.
     */
    public final boolean onKey(int i, KeyEvent keyevent)
    {
        if(currentTab != null)
        {
            WebView webview = currentTab.webView;
            if(keyevent.getAction() == 0)
            {
                switch(i)
                {
                // Key codes 19, 21 and 61 (DPAD up, DPAD left and tab), pressed while the WebView
                // has focus and the container does not, call setToolbarState(false, false) and
                // consume the key.
                case 19:
                case 21:
                case 61:
                    if(webview != null && webview.getViewGroup() != null && webview.getViewGroup().hasFocus() && !container.hasFocus())
                    {
                        if(showing)
                            container.setShown(false);
                        super.setToolbarState(false, false);
                        return true;
                    }
                    // break leaves only the switch, so these keys still fall through to the
                    // printable-character check below.
                    break;
                }
                // A key with a printable character and no Ctrl modifier (4096), pressed while the
                // views are not collapsed, calls setToolbarState(true, false) and forwards the
                // event to contentView. The super call skips this class's override, so its
                // container-hide step is repeated here by hand.
                if(!keyevent.hasModifiers(4096) && keyevent.getUnicodeChar() > 0 && !container.views.isCollapsed())
                {
                    if(showing)
                        container.setShown(false);
                    super.setToolbarState(true, false);
                    return contentView.dispatchKeyEvent(keyevent);
                }
            }
        }
        return false;
    }

    public final boolean isShowing()
    {
        return showing;
    }

    /**
     * Created once on first use and shared by every favicon drawable: a fixed fill colour with the
     * tab corner radius from resources.
     */
    private PaintDrawable getFaviconBackground()
    {
        if(faviconBackground == null)
        {
            faviconBackground = new PaintDrawable();
            Resources resources = activity.getResources();
            PaintDrawable paintdrawable = faviconBackground;
            paintdrawable.getPaint().setColor(-11184811);
            PaintDrawable paintdrawable1 = faviconBackground;
            float f = resources.getDimension(R.dimen.tab_favicon_corner_radius);
            paintdrawable1.setCornerRadius(f);
        }
        return faviconBackground;
    }

    public final LayerDrawable createFaviconDrawable(Bitmap bitmap)
    {
        Drawable adrawable[] = new Drawable[2];
        adrawable[0] = getFaviconBackground();
        if(bitmap == null)
            adrawable[1] = defaultFavicon;
        else
            adrawable[1] = new BitmapDrawable(activity.getResources(), bitmap);
        LayerDrawable layerdrawable = new LayerDrawable(adrawable);
        // Insets the icon layer by 2 px on each side, so the rounded background shows around it as
        // a frame.
        layerdrawable.setLayerInset(1, 2, 2, 2, 2);
        return layerdrawable;
    }

    /**
     * Package-visible so that HideActionBarTask can hide it.
     */
    final ActionBar actionBar;
    private PaintDrawable faviconBackground;
    private final Handler handler;
    private final TabStripView tabStrip;
    private final ToolbarViews toolbarViews;
}
