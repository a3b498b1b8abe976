/*
 * Builds the main navigation grid from a fixed, ordered list of pages. Each page that passes the
 * visibility check becomes a GridItemView in the container, dimmed when it is not fully enabled
 * and marked when its warning level is not NONE. The manager registers itself in the navigator's
 * pageListeners, so warning changes reach onPageWarningChanged, which finds the matching cell by
 * its string tag. Taps are routed by page type: to a special action, to the navigator, or to a
 * NotificationResources intent for pages that are not enabled. Every routed tap is tracked
 * together with whether it succeeded.
 */
package com.telteno.ms.ui.pagenavigation;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.BankingProtectionActivity;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.UiHelper;
import com.telteno.ms.ui.pagenavigation.IPageNavigator.PageType;
import com.telteno.ms.ui.pagenavigation.PageNavigator.PageWarningLevel;

import java.util.ArrayList;

import app.core.NotificationResources;

public class NavigationGridManager implements View.OnClickListener, PageNavigator.OnPageChangedListener
{
    private final ArrayList<GridItem> items;
    private final PageNavigator navigator;
    private final MainActivity activity;
    private final ViewGroup container;

    public NavigationGridManager(MainActivity activity, PageNavigator navigator, ViewGroup container)
    {
        this.activity = activity;
        this.navigator = navigator;
        this.container = container;

        items = new ArrayList<GridItem>();
        Resources resources = this.activity.getResources();

        // The order of these adds is the order of the cells in the grid; the two literal labels go
        // through wrapLabel, while the others come from string resources.
        items.add(new GridItem(PageType.SAFE_HOME, R.drawable.icon_grid_safe_home,
                wrapLabel("My SAFE")));
        items.add(new GridItem(PageType.ANTI_VIRUS, R.drawable.icon_grid_antivirus,
                resources.getString(R.string.CAROUSEL_ANTI_VIRUS)));
        items.add(new GridItem(PageType.ANTI_THEFT, R.drawable.icon_grid_antitheft,
                resources.getString(R.string.CAROUSEL_ANTI_THEFT)));
        items.add(new GridItem(PageType.FINDER, R.drawable.icon_grid_finder,
                resources.getString(R.string.CAROUSEL_FINDER)));
        items.add(new GridItem(PageType.APPLICATION_PRIVACY, R.drawable.icon_grid_app_privacy,
                resources.getString(R.string.CAROUSEL_APPLICATION_PRIVACY)));
        items.add(new GridItem(PageType.PARENTAL_CONTROL, R.drawable.icon_grid_parental_control,
                resources.getString(R.string.CAROUSEL_PARENTAL_CONTROL)));
        items.add(new GridItem(PageType.CALL_BLOCKER, R.drawable.icon_grid_call_blocker,
                resources.getString(R.string.CAROUSEL_CALL_BLOCKER)));
        items.add(new GridItem(PageType.SAFE_BROWSER, R.drawable.icon_grid_browsing_protection,
                resources.getString(R.string.CAROUSEL_SAFE_BROWSER)));
        items.add(new GridItem(PageType.BANKING_PROTECTION, R.drawable.icon_grid_banking_protection,
                resources.getString(R.string.CAROUSEL_BANKING_PROTECTION)));
        items.add(new GridItem(PageType.YOUNITED, R.drawable.icon_grid_younited,
                wrapLabel("Younited")));
        items.add(new GridItem(PageType.STATISTICS, R.drawable.icon_grid_statistics,
                resources.getString(R.string.FEATURE_STATISTICS)));
        items.add(new GridItem(PageType.SUBSCRIBE, R.drawable.icon_grid_subscription,
                resources.getString(R.string.SUBSCRIPTION)));
        items.add(new GridItem(PageType.UNINSTALL, R.drawable.icon_grid_uninstall,
                resources.getString(R.string.UNINSTALL)));
        items.add(new GridItem(PageType.CROSS_PROMO, R.drawable.icon_grid_cross_sell,
                resources.getString(R.string.FEATURE_CROSS_PROMO)));

        populateGrid();

        // The grid is populated before this registration, so warning callbacks only ever look up
        // cells that already exist.
        this.navigator.pageListeners.put(getClass().getName(), this);
    }

    // Breaks a long label into two lines at the space closest to its middle
    private static String wrapLabel(String str)
    {
        // Short labels such as "My SAFE" (7 characters) and "Younited" (8) are returned unchanged
        // because only labels longer than 15 characters are split.
        int length = str.length();
        if (length > 15)
        {
            int halfLength = length / 2;
            int firstLeft = str.substring(0, halfLength).lastIndexOf(' ');
            int firstRight = str.substring(halfLength, length).indexOf(' ');
            // firstRight is converted to an index in the whole string, so "Banking protection
            // page" (length 23, half 11) gives firstLeft 7 and firstRight 18.
            firstRight = firstRight < 0 ? -1 : halfLength + firstRight;

            if (firstLeft >= 0 || firstRight >= 0)
            {
                int spaceToReplace = firstRight;
                int balance = firstRight - halfLength;
                // The right space is used unless it is missing or lies no closer to the middle
                // than the left one. Here the right space is 7 past the middle and the left is 4
                // before it, so the left wins and the result is "Banking\nprotection page".
                if (balance < 0 || balance >= halfLength - firstLeft)
                    spaceToReplace = firstLeft;
                return str.substring(0, spaceToReplace) + "\n" + str.substring(spaceToReplace + 1, length);
            }
        }
        return str;
    }

    public final void populateGrid()
    {
        // Populate page navigation
        if (container == null)
            return;
        // Clearing the container first lets populateGrid be called again without duplicating
        // cells.
        container.removeAllViews();
        for (GridItem item : items)
        {
            // The check with true decides whether a page appears at all, and the check with false
            // decides whether it is dimmed.
            if (PageNavigator.isPageEnabled(activity, item.pageType, true))
            {
                boolean enabled = PageNavigator.isPageEnabled(activity, item.pageType, false);
                GridItemView gridItem = new GridItemView(activity);
                gridItem.setDimmed(!enabled);
                gridItem.setItemImage(item.imageResId);
                gridItem.setText(item.label);
                gridItem.setOnClickListener(this);
                // The ordinal stored here is turned back into a PageType in onClick through
                // PageType.values().
                gridItem.setTag(R.id.TAG_GRID_ITEM_ID, item.pageType.ordinal());
                // This string tag is what getViewByPageType searches for, so both must use
                // GRID_ITEM_TAG_PREFIX.
                gridItem.setTag(NavigationGridManager.GRID_ITEM_TAG_PREFIX + item.pageType.toString());
                // Pages outside excludedPageTypes need an entry in pageItems, or this lookup
                // yields null.
                PageNavigator.PageWarningLevel warningLevel = PageNavigator.excludedPageTypes.contains(item.pageType)
                        ? PageWarningLevel.NONE
                        : navigator.pageItems.get(item.pageType).warningLevel;
                gridItem.setExclamationVisibility(warningLevel == PageWarningLevel.NONE ? View.GONE : View.VISIBLE);
                container.addView(gridItem);
            }
        }
    }

    public final View getViewByPageType(PageType type)
    {
        new StringBuilder("getViewByPageType: ").append(type);
        String tag = GRID_ITEM_TAG_PREFIX + type.toString();
        // This returns null for a page that populateGrid did not add.
        return container.findViewWithTag(tag);
    }

    @Override
    public void onClick(View view)
    {
        Integer value = (Integer) view.getTag(R.id.TAG_GRID_ITEM_ID);
        // Views without the id tag are ignored, and such taps are not tracked.
        if (value == null)
            return;
        PageType targetPage = PageType.values()[value];
        boolean success = true;
        if (targetPage == PageType.SAFE_HOME)
        {
            UiHelper.isSmallScreen(activity);
            // SAFE_HOME has no page of its own; like the drawer item, the tap starts the SAFE flow.
            UiHelper.refreshFeatureView(navigator.currentFragment);
        }
        else if (targetPage == PageType.BANKING_PROTECTION)
        {
            Intent bankingNotice = new Intent(activity, BankingProtectionActivity.class);
            bankingNotice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP brings back an existing BankingProtectionActivity in the task rather than
            // stacking a second one.
            activity.startActivity(bankingNotice);
        }
        else if (targetPage == PageType.UNINSTALL)
        {
            UiHelper.openSettings(activity, true);
        }
        else if (PageNavigator.isPageEnabled(activity, targetPage, false))
        {
            navigator.navigateTo(targetPage);
        }
        else
        {
            // A page that is shown but not enabled opens the NotificationResources intent, and the
            // tap is tracked as unsuccessful.
            Intent intent = NotificationResources.buildIntent(activity);
            activity.startActivity(intent);
            success = false;
        }
        // success stays true for the special actions as well as for normal navigation.
        TrackingHelper.getInstance().trackEvent(35, value, success);
    }

    private static final String GRID_ITEM_TAG_PREFIX = "GRID_ITEM_TAG_";

    /**
     * Holds the immutable-by-use description of one grid entry; its fields are read only by
     * populateGrid.
     */
    private final class GridItem
    {
        public PageType pageType;
        public int imageResId;
        public String label;

        public GridItem(PageType pageType, int imageResId, String label)
        {
            this.pageType = pageType;
            this.imageResId = imageResId;
            this.label = label;
        }
    }

    @Override
    public final void onPageSelected(PageType pageType) {

    }

    @Override
    public final void onPageWarningChanged(PageType page, PageNavigator.PageWarningLevel warningLevel)
    {
        // Only the marker of a cell that is already shown is updated; a hidden page produces a
        // null view and nothing changes.
        GridItemView itemView = (GridItemView) getViewByPageType(page);
        if (itemView != null) {
            itemView.setExclamationVisibility(warningLevel == PageNavigator.PageWarningLevel.NONE ? View.GONE : View.VISIBLE);
        }
    }
}
