/*
 * Decides, for a URL a browser WebView is about to load, whether the browser loads it or hands it
 * off. Private-browsing views, about: URLs and the WTAI sd and ap forms are left to the WebView,
 * and WTAI call links go to the dialer. Other URLs are parsed as intent URIs and launched in
 * another app when one resolves, or turned into a market search for the named package when none
 * does. Failing that, while the controller's menuDown flag is set the URL opens in a new tab. A
 * hand-off to another app is reported through onExternalAppLaunched.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.web.WebView;

import java.net.URISyntaxException;
import java.util.List;

public final class UrlIntentHandler {
    private BrowserActivity activity;
    private ToolbarSettings controller;

    public UrlIntentHandler(final ToolbarSettings controller) {
        this.controller = controller;
        this.activity = this.controller.activity;
    }

    /**
     * Returns true when the URL was consumed here and false to let the WebView load it. The
     * private-browsing check comes first, so in a private view even WTAI call links load in place.
     */
    final boolean shouldOverrideUrl(final BrowserTab tabInfo, final WebView webView, final String s) {
        final boolean handled = true;
        final boolean privateTab = true;
        if (webView.isPrivateBrowsingEnabled()) {
            return false;
        }
        if (s.startsWith("wtai://wp/")) {
            if (s.startsWith("wtai://wp/mc;")) {
                // WTAI "make call" link: hand the number to the dialer
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tel:" + s.substring(13))));
                this.controller.onExternalAppLaunched();
                return true;
            } else {
                if (s.startsWith("wtai://wp/sd;")) {
                    return false;
                }
                if (s.startsWith("wtai://wp/ap;")) {
                    return false;
                }
            }
        }
        if (s.startsWith("about:")) {
            return false;
        }
        if (this.launchIntentUrl(tabInfo, s)) {
            return true;
        }
        boolean result;
        // With menuDown set, the URL goes to a new tab that is private only when the source tab
        // is. The call passes the negation of the open_in_background preference, closes the
        // options menu and consumes the load.
        if (this.controller.menuDown) {
            final ToolbarSettings controller = this.controller;
            if (tabInfo != null && tabInfo.isPrivateBrowsingEnabled()) {
                result = privateTab;
            }
            else {
                result = false;
            }
            controller.openTab(s, result, true ^ WebViewManager.getInstance().prefs.getBoolean("open_in_background", false), true, null);
            this.activity.closeOptionsMenu();
            result = handled;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Flag 1 is Intent.URI_INTENT_SCHEME, so "intent:" URLs are parsed as well as plain ones. A
     * syntax error leaves the URL to the WebView.
     */
    private boolean launchIntentUrl(final BrowserTab tabInfo, final String dataString) {
        Intent parseUri;
        try {
            parseUri = Intent.parseUri(dataString, 1);
        }
        catch (URISyntaxException ex) {
            ex.getMessage();
            return false;
        }
        if (this.activity.getPackageManager().resolveActivity(parseUri, 0) == null) {
            // Nothing can handle it: offer the target package in the market
            final String packageName = parseUri.getPackage();
            if (packageName != null) {
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pname:" + packageName));
                intent.addCategory("android.intent.category.BROWSABLE");
                this.activity.startActivity(intent);
                this.controller.onExternalAppLaunched();
                return true;
            }
            return false;
        }
        else {
            // Adding BROWSABLE and clearing the component, on the intent and on any selector,
            // restricts the launch to activities that accept browsable intents instead of an
            // explicitly named component.
            parseUri.addCategory("android.intent.category.BROWSABLE");
            parseUri.setComponent(null);
            final Intent selector = parseUri.getSelector();
            if (selector != null) {
                selector.addCategory("android.intent.category.BROWSABLE");
                selector.setComponent(null);
            }
            if (tabInfo != null) {
                // The id is made once per tab as package name, a dash and the tab id (package a.b
                // and tab 3 give "a.b-3"), then reused by later launches from that tab.
                if (tabInfo.appId == null) {
                    tabInfo.appId = this.activity.getPackageName() + "-" + tabInfo.id;
                }
                parseUri.putExtra("com.telteno.ms.safebrowser.application_id", tabInfo.appId);
            }
            // A URL matching ACCEPTED_URI_PATTERN stays in the browser unless some resolving
            // activity filters on a specific data authority or path, so only apps that claim
            // particular hosts or paths take such links.
            if (TitleFormatter.ACCEPTED_URI_PATTERN.matcher(dataString).matches() && !this.hasDataFilters(parseUri)) {
                return false;
            }
            try {
                parseUri.putExtra("disable_url_override", true);
                // startActivityIfNeeded with request code -1 returns false when this activity
                // itself is the best match, and the URL then loads in place.
                if (this.activity.startActivityIfNeeded(parseUri, -1)) {
                    this.controller.onExternalAppLaunched();
                    return true;
                }
                return false;
            }
            catch (ActivityNotFoundException ex2) {
                return false;
            }
        }
    }

    /**
     * True as soon as one resolved activity's filter names at least one data authority or path.
     * Null or empty results and null filters count as no match.
     */
    private boolean hasDataFilters(final Intent intent) {
        // 64 = PackageManager.GET_RESOLVED_FILTER
        final List<ResolveInfo> queryIntentActivities = this.activity.getPackageManager().queryIntentActivities(intent, 64);
        if (queryIntentActivities == null || queryIntentActivities.size() == 0) {
            return false;
        }
        for (final ResolveInfo resolveInfo : queryIntentActivities) {
            final IntentFilter filter = resolveInfo.filter;
            if (filter != null && (filter.countDataAuthorities() != 0 || filter.countDataPaths() != 0)) {
                return true;
            }
        }
        return false;
    }
}
