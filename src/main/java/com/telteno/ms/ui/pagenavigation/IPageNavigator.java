package com.telteno.ms.ui.pagenavigation;

/**
 * Switches the page that the main screen shows.
 */
public interface IPageNavigator
{
    /**
     * The pages of the main screen. Ordinals travel in intents ("pagetype" extra and the
     * <package>://pagetype:N link), saved state and handler messages, so the order is fixed: HOME
     * first and SETTINGS last, with every page between them.
     */
    public enum PageType
    {
        HOME,
        SAFE_HOME,
        SUBSCRIBE,
        ANTI_VIRUS,
        ANTI_THEFT,
        FINDER,
        APPLICATION_PRIVACY,
        SAFE_BROWSER,
        PARENTAL_CONTROL,
        CALL_BLOCKER,
        BANKING_PROTECTION,
        CROSS_PROMO,
        STATISTICS,
        UNINSTALL,
        ABOUT,
        YOUNITED,
        SETTINGS
    }


    /**
     * Shows the given page, if it is enabled.
     */
    public void navigateTo( PageType pageID );
}
