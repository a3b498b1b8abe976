/*
 * Keeps a table from page type to the fragment class shown for it, along with the current page
 * type and fragment. isPageEnabled decides whether a page may appear, either through feature
 * availability or through the feature checker. navigateTo checks that the target is enabled; for
 * anti-virus it takes the fragment class from the scan state handler. It then replaces the content
 * of page_container with a new instance and posts MSG_PAGE_SELECTED. Selection and warning-level
 * notices reach the pageListeners through a Handler, so listeners run on a later looper pass, not
 * inside the caller. The constructor fills the table and shows HOME at once.
 */
package com.telteno.ms.ui.pagenavigation;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.AntiTheftFragment;
import com.telteno.ms.ui.AntiVirusFragmentIdle;
import com.telteno.ms.ui.AppPrivacyFragment;
import com.telteno.ms.ui.CrossPromoFragment;
import com.telteno.ms.ui.FinderFragment;
import com.telteno.ms.ui.HomeFragment;
import com.telteno.ms.ui.MainActivity;
import com.telteno.ms.ui.ParentalControlFragment;
import com.telteno.ms.ui.SafeBrowserFragment;
import com.telteno.ms.ui.SafeContactsFragment;
import com.telteno.ms.ui.StatisticsFragment;
import com.telteno.ms.ui.UiHelper;
import com.telteno.ms.ui.UpgradeFragment;
import com.telteno.ms.ui.YounitedFragment;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.core.FeatureType;
import app.core.FeatureType;
import app.core.FeatureType;
import app.core.AppState;
import app.core.BaseFragment;
import app.core.FeatureType;
import app.core.FeatureType;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.FeatureType;
import app.core.FeatureType;
import app.core.FragmentManager;
import app.core.UpdateStatusMonitor;
import app.core.FeatureType;

/**
 * PageNavigator switches the displayed page fragment and notifies listeners about page changes.
 */
public class PageNavigator implements IPageNavigator, Handler.Callback
{
    static final List<IPageNavigator.PageType> excludedPageTypes = Arrays.asList(PageType.SAFE_HOME, PageType.STATISTICS, PageType.UNINSTALL, PageType.YOUNITED, PageType.BANKING_PROTECTION);

    /**
     * Message codes for handler. A warning message carries the page ordinal in arg1 and the level
     * ordinal in arg2.
     */
    private static final int MSG_PAGE_SELECTED = 28;
    private static final int MSG_PAGE_WARNING_CHANGED = 30;


    public enum PageWarningLevel
    {
        NONE, MEDIUM, HIGH
    }


    public interface OnPageChangedListener
    {
        public void onPageSelected(PageType newPage);


        public void onPageWarningChanged(PageType totalPage, PageWarningLevel warningLevel);
    }

    private final FragmentManager fragmentManager;
    /**
     * Written only by navigateTo, after the fragment has been shown.
     */
    public IPageNavigator.PageType currentPageType;

    /**
     * Only the types put in the constructor have entries, so get returns null for any other type.
     */
    public final Hashtable<IPageNavigator.PageType, PageItem> pageItems;
    /**
     * Keyed by name with a starting capacity of 3. Iterating the values of a ConcurrentHashMap
     * does not throw when listeners are added or removed during a notification.
     */
    final ConcurrentHashMap<String, OnPageChangedListener> pageListeners;
    /**
     * Stays null until the first showFragment succeeds, and navigateTo treats null as a reason to
     * show the page.
     */
    public BaseFragment currentFragment;
    private final Handler handler;


    /**
     * Table entry for one page. fragmentClass is reassigned by navigateTo for anti-virus, and
     * warningLevel is set by setPageWarningLevel.
     */
    public class PageItem
    {
        IPageNavigator.PageType type;
        public Class<? extends BaseFragment> fragmentClass;
        PageWarningLevel warningLevel;


        public PageItem( IPageNavigator.PageType type, Class<? extends BaseFragment> fragmentClass )
        {
            this.type = type;
            this.fragmentClass = fragmentClass;
            this.warningLevel = PageWarningLevel.NONE;
        }
    }


    public PageNavigator( MainActivity activity )
    {
        // Fragment transactions in showFragment go through the FragmentManager that the activity
        // returns from getProductDetails.
        fragmentManager = activity.getProductDetails();
        pageItems = new Hashtable<IPageNavigator.PageType, PageItem>();
        pageListeners = new ConcurrentHashMap<String, PageNavigator.OnPageChangedListener>( 3 );
        handler = new Handler( this );

        PageItem item = new PageItem( PageType.HOME, HomeFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.ANTI_VIRUS, AntiVirusFragmentIdle.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.ANTI_THEFT, AntiTheftFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.FINDER, FinderFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.APPLICATION_PRIVACY, AppPrivacyFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.PARENTAL_CONTROL, ParentalControlFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.SAFE_BROWSER, SafeBrowserFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.CALL_BLOCKER, SafeContactsFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.SUBSCRIBE, UpgradeFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.STATISTICS, StatisticsFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.CROSS_PROMO, CrossPromoFragment.class );
        pageItems.put( item.type, item );

        item = new PageItem( PageType.YOUNITED, YounitedFragment.class );
        pageItems.put( item.type, item );

        // currentPageType is preset to HOME, but currentFragment is still null, so navigateTo goes
        // ahead and shows the home fragment during construction.
        currentPageType = PageType.HOME;
        navigateTo( currentPageType );
    }


    /**
     * Selects a page and display the proper fragment to the UI area. The method will do nothing if
     * current page is the same as the target page or if target page is not enabled.
     * @param pageID Desired page.
     */
    public final void navigateTo( IPageNavigator.PageType pageID )
    {
        // Checks availability, using the application instance as the context.
        if (!isPageEnabled(MobileSecurityApplication.getInstance(), pageID, true))
            return;

        PageItem item = pageItems.get( pageID );

        boolean diffFrag = false;
        if( pageID == IPageNavigator.PageType.ANTI_VIRUS )
        {
            // Update feature class depending on current state.
            Class<? extends BaseFragment> actClass = (Class<? extends BaseFragment>)FeatureSettings.getInstance().getScanStateHandler().getFragmentClass();
            // Classes are compared by name. A changed class forces a re-show even when anti-virus
            // is already the current page.
            diffFrag = !item.fragmentClass.getName().equals( actClass.getName() );
            item.fragmentClass = actClass;
        }

        // Return if this request would cause redundant shifting.
        boolean ret = (currentFragment == null || currentPageType != pageID || diffFrag);
        if( ret )
        {
            // Create new fragment, if needed.
            showFragment( item.fragmentClass );

            // Set current page.
            currentPageType = pageID;

            // Notify page selection listeners.
            handler.sendEmptyMessage( MSG_PAGE_SELECTED );
        }
    }


    /**
     * Returns enable status of the given page.
     *
     * @param eitherState If true, the feature itself is asked; if false, the feature checker is asked.
     * @return boolean.
     */
    public static boolean isPageEnabled( ContextWrapper ctx, IPageNavigator.PageType page, boolean eitherState )
    {
        // For most feature pages, eitherState true asks FeatureType.isAvailable and false asks the
        // Checker's isEnabled. HOME, SETTINGS, ABOUT and STATISTICS are always true, CROSS_PROMO
        // and BANKING_PROTECTION are always false, YOUNITED ignores eitherState, and any type not
        // listed falls through as false.
        boolean ret = false;

        switch( page )
        {
            case HOME:
                ret = true;
                break;

            case ANTI_VIRUS:
                if( eitherState )
                {
                    FeatureType avFeature = FeatureType.ANTI_VIRUS;
                    ret = avFeature.isAvailable( ctx );
                }
                else
                {
                    FeatureType avFeature = FeatureType.ANTI_VIRUS;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, avFeature );
                }
                break;

            case APPLICATION_PRIVACY:
                if( eitherState )
                {
                    FeatureType appFeature = FeatureType.APPLICATION_PRIVACY;
                    ret = appFeature.isAvailable( ctx );
                }
                else
                {
                    FeatureType appFeature = FeatureType.APPLICATION_PRIVACY;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, appFeature );
                }
                break;

            case ANTI_THEFT:
                // Depend on theft state and feature availability as well.
                AppState.getInstance();
                if( !"".isEmpty() || SmsStateKeeper.getInstance().isStateEnabled(ctx) )
                {
                    if( eitherState )
                    {
                        FeatureType atfeature = FeatureType.ANTI_THEFT;
                        ret = atfeature.isAvailable( ctx );
                    }
                    else
                    {
                        FeatureType atfeature = FeatureType.ANTI_THEFT;
                        ret = FeatureType.Checker.getInstance().isEnabled( ctx, atfeature );
                    }
                }
                break;

            case FINDER:
                if( eitherState )
                {
                    FeatureType finfeature = FeatureType.FINDER;
                    ret = finfeature.isAvailable( ctx );
                }
                else
                {
                    FeatureType finfeature = FeatureType.FINDER;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, finfeature );
                }
                break;

            case SAFE_BROWSER:
                if( eitherState )
                {
                    FeatureType feature = FeatureType.BROWSING_PROTECTION;
                    ret = feature.isAvailable( ctx );
                }
                else
                {
                    FeatureType feature = FeatureType.BROWSING_PROTECTION;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, feature );
                }
                break;

            case PARENTAL_CONTROL:
                if( eitherState )
                {
                    FeatureType feature = FeatureType.PARENTAL_CONTROL;
                    ret = feature.isAvailable( ctx );
                }
                else
                {
                    FeatureType feature = FeatureType.PARENTAL_CONTROL;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, feature );
                }
                break;

            case CALL_BLOCKER:
                if( eitherState )
                {
                    FeatureType feature = FeatureType.CALL_BLOCKER;
                    ret = feature.isAvailable( ctx );
                }
                else
                {
                    FeatureType feature = FeatureType.CALL_BLOCKER;
                    ret = FeatureType.Checker.getInstance().isEnabled( ctx, feature );
                }
                break;

            case YOUNITED:
                FeatureType feature = FeatureType.YOUNITED;
                ret = FeatureType.Checker.getInstance().isEnabled( ctx, feature );
                break;

            case SUBSCRIBE:
            {
                ElapsedPeriod status = UpdateStatusMonitor.getInstance().getStatus();
                ServiceState state = UpdateStatusMonitor.getInstance().getServiceState();
                AppState.getInstance();
                // The subscribe page follows AppState.isFeatureAllowed for the monitor's current
                // elapsed-period status and service state.
                ret = AppState.isFeatureAllowed(status, state);
                break;
            }

            case CROSS_PROMO:
                ctx.getResources();
                ret = false;
                break;

            case STATISTICS:
                ctx.getResources();
                ret = true;
                break;

            case UNINSTALL:
                // UNINSTALL is enabled only at subscription level FIFTH.
                ret = (UiHelper.getSubscriptionLevel() == ElapsedPeriod.Category.FIFTH);
                break;

            case SETTINGS:
                ret = true;
                break;

            case BANKING_PROTECTION:
                ctx.getResources();
                ret = false;
                break;

            case ABOUT:
                ret = true;
                break;

            case SAFE_HOME:
                // The empty string check never passes, so this page is never enabled.
                AppState.getInstance();
                ret = (!"".isEmpty() && !AppState.isLocked());
                break;

            default:
                break;
        }

        return ret;
    }


    /**
     * Sets the warning level of a page and notifies the listeners.
     *
     * @param type  The desired page.
     */
    public final void setPageWarningLevel( IPageNavigator.PageType type, PageWarningLevel level )
    {
        PageItem item = pageItems.get( type );

        // The level is stored on the page entry before listeners are told, so anything reading
        // pageItems afterwards sees the new value.
        item.warningLevel = level;
        // Enums cannot go into the int arguments, so both are packed as ordinals and decoded with
        // values() in handleMessage.
        Message msg = handler.obtainMessage( MSG_PAGE_WARNING_CHANGED, type.ordinal(), level.ordinal() );
        handler.sendMessage( msg );
    }


    @Override
    public boolean handleMessage( Message msg )
    {
        boolean ret = true;
        switch( msg.what )
        {
            case MSG_PAGE_SELECTED:
                // Notify listeners.
                Iterator<OnPageChangedListener> iterator = pageListeners.values().iterator();
                while( iterator.hasNext() )
                {
                    // This passes currentPageType as it is when the message is handled, not when
                    // it was posted. After two quick navigations, both messages therefore report
                    // the final page.
                    iterator.next().onPageSelected( currentPageType );
                }
                break;

            case MSG_PAGE_WARNING_CHANGED:
                // Rebuilds the page and level from the ordinals packed by setPageWarningLevel.
                IPageNavigator.PageType page = IPageNavigator.PageType.values()[msg.arg1];
                PageWarningLevel level = PageWarningLevel.values()[msg.arg2];
                Iterator<OnPageChangedListener> iterator1 = pageListeners.values().iterator();
                while( iterator1.hasNext() )
                {
                    iterator1.next().onPageWarningChanged( page, level );
                }
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }


    public final void showFragment( Class<? extends BaseFragment> fragmentClass )
    {
        // Create fragment - do nothing if this fails.
        BaseFragment fragment = null;
        try
        {
            // newInstance needs an accessible no-argument constructor. Any failure returns before
            // the container or currentFragment is touched.
            fragment = (BaseFragment)fragmentClass.newInstance();
        }
        catch( Exception e )
        {
            return;
        }

        // Display the fragment.
        fragmentManager.beginTransaction().replace(R.id.page_container, fragment).commit();

        // Save the new fragment.
        currentFragment = fragment;
    }
}
