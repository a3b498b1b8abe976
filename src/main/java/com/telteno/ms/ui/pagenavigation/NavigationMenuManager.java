/*
 * Builds the navigation drawer's menu and keeps it in step with the app's pages. Each menu view id
 * is mapped to a page type, and each item is shown, hidden or dimmed according to which pages are
 * enabled. The item for the current page is marked as selected. Clicks are not acted on directly:
 * they are posted as messages to a Handler, and handleMessage then closes the drawer, opens
 * settings or the about screen, toggles or follows the optional learn-more list, or asks the
 * activity's PageNavigator to switch pages. onResume registers the fragment as a page listener of
 * that PageNavigator and as an update-status listener. Page selections, page warnings and status
 * changes then come back in to refresh the selection, the warning marks and item visibility.
 * onViewCreated has to run before any click or callback, because it registers the items and
 * creates the handler.
 */
package com.telteno.ms.ui.pagenavigation;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telteno.ms.engine.SecurityCodeCache;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.AboutActivity;
import com.telteno.ms.ui.LearnMoreItemAdapter;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.UiHelper;

import app.core.Activity2;
import app.core.BaseFragment;
import app.core.ElapsedPeriod;
import app.core.UpdateStatusMonitor;

public class NavigationMenuManager extends BaseFragment implements View.OnClickListener, PageNavigator.OnPageChangedListener, Handler.Callback, UpdateStatusMonitor.StatusListener
{
    /**
     * Tag key under which a learn-more row stores its adapter position. onClick checks this tag to
     * tell learn-more rows apart from page items.
     */
    private static final int TAG_MENUITEM_LEARNMORE_INDEX = R.id.TAG_MENUITEM_LEARNMORE_INDEX;

    /**
     * Message codes handled in handleMessage. onClick and onStatusChanged post them instead of
     * acting inline, so the work runs on a later pass of the handler's looper.
     */
    private static final int MSG_CLOSE_DRAWER = 1;
    private static final int MSG_REFRESH_SAFE_HOME = 2;
    private static final int MSG_OPEN_YOUNITED_WEB = 3;
    private static final int MSG_ABOUT = 4;
    private static final int MSG_OPEN_SETTINGS = 5;
    private static final int MSG_OPEN_PAGE = 6;
    private static final int MSG_UPDATE_MENUITEMS = 7;
    private static final int MSG_TOGGLE_LEARN_MORE = 8;
    private static final int MSG_OPEN_LEARN_MORE_URL = 9;

    /**
     * Event ids passed to TrackingHelper.track. Drawer navigation sends a page ordinal with its
     * event, and learn-more sends the clicked row index.
     */
    private static final int EVENT_NAV_DRAWER = 36;
    private static final int EVENT_NAV_LEARN_MORE = 37;

    private DrawerLayout mDrawerLayout;
    private PageNavigator mPageNavigator;
    private View mSeparator1;
    private ViewGroup mLearnMoreContainer;

    /**
     * Holds the view id of the selected item, not its page type. The id serves as the key into
     * mMenuItems and is compared against clicked ids in onClick. The starting value 0 is never a
     * resource id, so the first selectMenuItem has nothing to deselect.
     */
    private int mSelectedPage = 0;
    /**
     * Keyed by menu view id and filled once in onViewCreated. A clicked id must be in this map for
     * MSG_OPEN_PAGE to find its page type.
     */
    private final SparseArray<MenuItem> mMenuItems = new SparseArray<MenuItem>();
    private Handler mMessageHandler;
    /**
     * Stays null when there are no learn-more entries; in that case mLearnMoreContainer is never
     * assigned either.
     */
    private LearnMoreItemAdapter mLearnMoreAdapter;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.navigation_menu, container, false);
        UiHelper.readTag(view);
        return view;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mSeparator1 = view.findViewById(R.id.separator_1);

        // registerMenuItem looks views up through getView(), which only returns the root once
        // onCreateView has returned, so registration happens here rather than in onCreateView.
        registerMenuItem(new MenuItem(R.id.menuitem_status, IPageNavigator.PageType.HOME));
        registerMenuItem(new MenuItem(R.id.menuitem_safe_home, IPageNavigator.PageType.SAFE_HOME));
        registerMenuItem(new MenuItem(R.id.menuitem_subscription, IPageNavigator.PageType.SUBSCRIBE));
        registerMenuItem(new MenuItem(R.id.menuitem_antivirus, IPageNavigator.PageType.ANTI_VIRUS));
        registerMenuItem(new MenuItem(R.id.menuitem_antitheft, IPageNavigator.PageType.ANTI_THEFT));
        registerMenuItem(new MenuItem(R.id.menuitem_finder, IPageNavigator.PageType.FINDER));
        registerMenuItem(new MenuItem(R.id.menuitem_application_privacy, IPageNavigator.PageType.APPLICATION_PRIVACY));
        registerMenuItem(new MenuItem(R.id.menuitem_browsing_protection, IPageNavigator.PageType.SAFE_BROWSER));
        registerMenuItem(new MenuItem(R.id.menuitem_settings, IPageNavigator.PageType.SETTINGS));
        registerMenuItem(new MenuItem(R.id.menuitem_parental_control, IPageNavigator.PageType.PARENTAL_CONTROL));
        registerMenuItem(new MenuItem(R.id.menuitem_call_blocker, IPageNavigator.PageType.CALL_BLOCKER));
        registerMenuItem(new MenuItem(R.id.menuitem_statistics, IPageNavigator.PageType.STATISTICS));
        registerMenuItem(new MenuItem(R.id.menuitem_younited, IPageNavigator.PageType.YOUNITED));
        registerMenuItem(new MenuItem(R.id.menuitem_about, IPageNavigator.PageType.ABOUT));
        registerMenuItem(new MenuItem(R.id.menuitem_cross_promo, IPageNavigator.PageType.CROSS_PROMO));

        for (int i = 0; i < mMenuItems.size(); i++)
        {
            mMenuItems.valueAt(i).view.setOnClickListener(this);
        }

        mLearnMoreAdapter = new LearnMoreItemAdapter(getActivity());
        // With no entries, the learn-more toggle is hidden and cannot be clicked. That keeps
        // MSG_TOGGLE_LEARN_MORE and MSG_OPEN_LEARN_MORE_URL from ever reaching the null container
        // and adapter.
        if (mLearnMoreAdapter.getCount() == 0)
        {
            view.findViewById(R.id.menuitem_learnmore).setVisibility(View.GONE);
            mLearnMoreAdapter = null;
        }
        else
        {
            view.findViewById(R.id.menuitem_learnmore).setOnClickListener(this);
            mLearnMoreContainer = (ViewGroup)view.findViewById(R.id.learn_more_container);

            // Scroll down to the bottom when the learn more items appear.
            ViewGroup grandParent = (ViewGroup)mLearnMoreContainer.getParent();
            if (grandParent != null)
            {
                // The transition is set on the container's parent, so showing or hiding the
                // container is animated over 200 ms. When the container appears, the nearest
                // enclosing ScrollView is scrolled to the bottom so the new rows come into view.
                LayoutTransition transitioner = new LayoutTransition();
                transitioner.setDuration(200);
                transitioner.addTransitionListener(new LayoutTransition.TransitionListener()
                {
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType)
                    {
                    }


                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType)
                    {
                        // Only the APPEARING case scrolls; collapsing the list leaves the scroll
                        // position alone.
                        if (transitionType == LayoutTransition.APPEARING)
                        {
                            // Here container is the ViewGroup that owns the transition, so the
                            // search for a ScrollView starts from that view's parent.
                            ScrollView sv = findScrollView(container);
                            if (sv != null)
                            {
                                sv.fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    }

                });
                grandParent.setLayoutTransition(transitioner);
            }

            // Each row is built fresh, because convertView is null. Its index is stored as a tag
            // so a click can send MSG_OPEN_LEARN_MORE_URL with that index in arg1.
            for (int i = 0; i < mLearnMoreAdapter.getCount(); i++)
            {
                View v = mLearnMoreAdapter.getView(i, null, mLearnMoreContainer);
                v.setTag(TAG_MENUITEM_LEARNMORE_INDEX, i);
                v.setOnClickListener(this);
                mLearnMoreContainer.addView(v);
            }
        }

        // Handler(this) is bound to the looper of the thread running onViewCreated, which is the
        // UI thread, so all posted menu work runs back on that thread.
        mMessageHandler = new Handler(this);
    }


    /**
     * Finds the nearest ScrollView among the parents of the given ViewGroup.
     *
     * @return ScrollView or null if not found.
     */
    private static ScrollView findScrollView(ViewGroup vg)
    {
        ViewParent p = vg.getParent();
        for (; p != null; p = p.getParent())
        {
            try
            {
                // A failed cast means this ancestor is not a ScrollView, and the loop goes on to
                // the next parent. The first ancestor that casts is returned.
                return (ScrollView)p;
            }
            catch (ClassCastException e)
            {
                continue;
            }
        }
        return null;
    }


    @Override
    public final void onResume()
    {
        super.onResume();

        // The hosting activity must be a MainActivity. The drawer and the navigator are re-read on
        // every resume.
        MainActivity activity = (MainActivity)getActivity();
        mDrawerLayout = (DrawerLayout)activity.findViewById(R.id.navigation_drawer_layout);

        mPageNavigator = activity.pageNavigator;
        // Visibility is refreshed first, so the selection below is applied to the item list as it
        // stands now.
        updateMenuItems();

        // Listeners are keyed by class name, so a repeated resume replaces the earlier entry
        // instead of adding a second one.
        mPageNavigator.pageListeners.put(getClass().getName(), this);
        selectMenuItem(mPageNavigator.currentPageType);
        UpdateStatusMonitor.getInstance().addListener( this );
    }


    @Override
    public final void onStop()
    {
        // Undoes the addListener call made in onResume.
        UpdateStatusMonitor.getInstance().removeListener( this );
        super.onStop();
    }


    /**
     * Each item is checked twice. isPageEnabled with true decides whether it is shown, and with
     * false decides whether it is dimmed. For example, a page that is available but not enabled
     * stays visible and dimmed, and an unavailable page is hidden.
     */
    private void updateMenuItems()
    {
        boolean isAnyActive = false;

        final Activity2 activity = getActivity();

        // Disable or enable menu items.
        for (int i = 0; i < mMenuItems.size(); i++)
        {
            final MenuItem item = mMenuItems.valueAt(i);
            final MenuItemView itemView = (MenuItemView)item.view;
            if (PageNavigator.isPageEnabled(activity, item.type, true))
            {
                itemView.setVisibility(View.VISIBLE);

                // Only a visible item whose enabledFlag is set counts here, and that result alone
                // decides whether separator_1 is shown.
                if (itemView.enabledFlag)
                    isAnyActive = true;

                // Set feature icon enabled or disabled.
                itemView.setDimmed(!PageNavigator.isPageEnabled(activity, item.type, false));
            }
            else
            {
                itemView.setVisibility(View.GONE);
            }
        }

        // Hide separator line if there are no active menu items.
        mSeparator1.setVisibility(isAnyActive ? View.VISIBLE : View.GONE);

        refreshFooter();
        // The footer is made visible only after refreshFooter has written its text.
        getActivity().findViewById(R.id.powered_by_fs).setVisibility(View.VISIBLE);
    }


    /**
     * Writes the footer line under the menu: the product name and its version. A missing package
     * record leaves the version empty.
     */
    private void refreshFooter()
    {
        final Activity2 activity = getActivity();
        String versionName = "";
        try
        {
            // If the package record cannot be found, versionName keeps its "" default and the
            // catch below leaves it that way.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // the footer shows no version
        }
        final TextView footer = (TextView)activity.findViewById(R.id.powered_by_fs);
        // The product name goes on the first line. The second line fills the VERSION format
        // resource with the version name and the customization code string.
        footer.setText(getString(R.string.APP_NAME_LONG) + "\n"
                + getString(R.string.VERSION, versionName, getString(R.string.CUSTOMIZATION_CODE)));
    }


    private void registerMenuItem(MenuItem item)
    {
        final View view = getView();
        // This relies on onViewCreated having run, so that getView() already returns the inflated
        // root.
        assert (view != null);

        // The looked-up view is attached to the item, and the map is keyed by the same id that
        // onClick later reads from v.getId().
        item.view = view.findViewById(item.id);
        mMenuItems.put(item.id, item);
    }


    @Override
    public void onClick(View v)
    {
        // Checks run in order. Clicking the item that is already selected only closes the drawer,
        // even for settings or about. Learn-more rows are recognized by their tag only after the
        // fixed ids have been ruled out.
        int id = v.getId();
        if (id == mSelectedPage)
        {
            // Clicked current menuitem.
            mMessageHandler.sendEmptyMessage(MSG_CLOSE_DRAWER);
        }
        else if (id == R.id.menuitem_safe_home)
        {
            mMessageHandler.sendEmptyMessage(MSG_REFRESH_SAFE_HOME);
        }
        else if (id == R.id.menuitem_about)
        {
            mMessageHandler.sendEmptyMessage(MSG_ABOUT);
        }
        else if (id == R.id.menuitem_settings)
        {
            mMessageHandler.sendEmptyMessage(MSG_OPEN_SETTINGS);
        }
        else if (id == R.id.menuitem_learnmore)
        {
            mMessageHandler.sendEmptyMessage(MSG_TOGGLE_LEARN_MORE);
        }
        else if (v.getTag(TAG_MENUITEM_LEARNMORE_INDEX) != null)
        {
            // Open Learn more URL.
            int idx = (Integer)v.getTag(TAG_MENUITEM_LEARNMORE_INDEX);
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(MSG_OPEN_LEARN_MORE_URL, idx, 0));
        }
        else
        {
            // Any other click is treated as a page item, and its view id travels in arg1 so
            // handleMessage can look up the MenuItem.
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(MSG_OPEN_PAGE, id, 0));
        }
    }


    /**
     * Linear scan that returns the view of the first item with the given page type, or null when
     * no menu item is registered for that type.
     */
    private MenuItemView findMenuItemView(IPageNavigator.PageType pageType)
    {
        MenuItemView foundView = null;
        for (int i = 0; i < mMenuItems.size(); i++)
        {
            MenuItem item = mMenuItems.valueAt(i);
            if (item.type == pageType)
            {
                foundView = (MenuItemView)item.view;
                break;
            }
        }

        return foundView;
    }


    @Override
    public final void onPageSelected(IPageNavigator.PageType newPage)
    {
        // mDrawerLayout is first set in onResume, so a callback that arrives earlier skips closing
        // the drawer.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        selectMenuItem(newPage);
    }


    @Override
    public final void onPageWarningChanged(IPageNavigator.PageType totalPage, PageNavigator.PageWarningLevel warningLevel)
    {
        // MEDIUM and HIGH are both shown the same way; only NONE clears the mark.
        boolean deco = (warningLevel != PageNavigator.PageWarningLevel.NONE);
        MenuItemView item = findMenuItemView(totalPage);
        if (item != null)
            item.setStatus(deco);
    }


    /**
     * The old item is deselected through its stored id. If the new type has no menu item, the old
     * one stays deselected and mSelectedPage keeps its old value.
     */
    private void selectMenuItem(IPageNavigator.PageType pageType)
    {
        MenuItem item = mMenuItems.get(mSelectedPage);
        if (item != null)
            item.view.setSelected(false);

        MenuItemView menuitem = findMenuItemView(pageType);
        if (menuitem != null)
        {
            mSelectedPage = menuitem.getId();
            menuitem.setSelected(true);
        }
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        // Returns false only for unknown codes, so the Handler's default processing still sees
        // them.
        boolean ret = true;
        final Activity2 activity = getActivity();

        switch (msg.what)
        {
            case MSG_CLOSE_DRAWER:
                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            case MSG_REFRESH_SAFE_HOME:
                UiHelper.refreshFeatureView(mPageNavigator.currentFragment);
                // Close the drawer after a short delay.
                mMessageHandler.removeMessages(MSG_CLOSE_DRAWER);
                mMessageHandler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, 200);
                TrackingHelper.getInstance().track( EVENT_NAV_DRAWER, IPageNavigator.PageType.SAFE_HOME.ordinal(), true );
                break;

            case MSG_OPEN_YOUNITED_WEB:
                UiHelper.launchStoreOrApp(getActivity());
                TrackingHelper.getInstance().track( EVENT_NAV_DRAWER, IPageNavigator.PageType.YOUNITED.ordinal(), true );
                break;

            case MSG_ABOUT:
                // Clears the cached security-code validity before the about screen opens.
                SecurityCodeCache.getInstance().securityCodeValid = false;
                Intent aboutIntent = new Intent(activity, AboutActivity.class);
                aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(aboutIntent);

                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                TrackingHelper.getInstance().track( EVENT_NAV_DRAWER, IPageNavigator.PageType.ABOUT.ordinal(), true );
                break;

            case MSG_OPEN_SETTINGS:
                UiHelper.openSettings(getActivity(), false);

                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                TrackingHelper.getInstance().track( EVENT_NAV_DRAWER, IPageNavigator.PageType.SETTINGS.ordinal(), true );
                break;

            case MSG_OPEN_PAGE:
                // arg1 is the clicked view id that onClick placed in the message, and it is used
                // as the key into mMenuItems.
                MenuItem menuitem = mMenuItems.get(msg.arg1);
                IPageNavigator.PageType newPage = menuitem.type;

                // Example: the anti-virus item is clicked but the feature is not enabled. If
                // SUBSCRIBE is enabled the user is sent there, otherwise to HOME. The event is
                // still tracked with the ANTI_VIRUS ordinal, with nonSubsPage false.
                boolean nonSubsPage = true;
                if (PageNavigator.isPageEnabled(activity, newPage, false))
                {
                    // navigateTo runs its own availability check and does nothing if the target is
                    // already showing.
                    mPageNavigator.navigateTo( newPage );
                }
                else
                {
                    if (PageNavigator.isPageEnabled(activity, IPageNavigator.PageType.SUBSCRIBE, false))
                    {
                        mPageNavigator.navigateTo(IPageNavigator.PageType.SUBSCRIBE);
                        nonSubsPage = false;
                    }
                    else
                    {
                        mPageNavigator.navigateTo(IPageNavigator.PageType.HOME);
                        nonSubsPage = false;
                    }
                }
                TrackingHelper.getInstance().track( EVENT_NAV_DRAWER, newPage.ordinal(), nonSubsPage );
                break;

            case MSG_UPDATE_MENUITEMS:
                updateMenuItems();
                break;

            case MSG_TOGGLE_LEARN_MORE:
                // Flips between VISIBLE and GONE. The layout transition set up in onViewCreated
                // animates the change and scrolls on appear.
                int show = mLearnMoreContainer.getVisibility();
                mLearnMoreContainer.setVisibility( show == View.VISIBLE ? View.GONE : View.VISIBLE );
                break;

            case MSG_OPEN_LEARN_MORE_URL:
                int idx = msg.arg1;
                // The adapter item at the row index is taken as a URL string. Its placeholders are
                // expanded against the activity before it is opened.
                String url = (String)mLearnMoreAdapter.getItem(idx);
                Activity2 act = getActivity();
                String url2 = UiHelper.expandUrlPlaceholders(act, url );
                UiHelper.openUrl(act, url2);

                TrackingHelper.getInstance().track( EVENT_NAV_LEARN_MORE, idx );
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }


    @Override
    public final void onStatusChanged( ServiceState newStatus, ElapsedPeriod status )
    {
        // Only posts a refresh; updateMenuItems then runs on the handler's looper rather than on
        // the thread that reported the change.
        mMessageHandler.sendEmptyMessage(MSG_UPDATE_MENUITEMS);
    }


    /**
     * Ties a menu view id to the page type it opens; view is filled in by registerMenuItem.
     */
    private class MenuItem
    {
        final int id;
        final IPageNavigator.PageType type;
        View view;


        public MenuItem(int id, IPageNavigator.PageType page)
        {
            this.id = id;
            this.type = page;
        }
    }
}
