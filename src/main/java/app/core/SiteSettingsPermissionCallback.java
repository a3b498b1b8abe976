/*
 * Handles the second step of loading site permissions. It receives a set of origins and marks each
 * in the shared site map with permission value 1 through putPermission. It then starts a
 * SitesLoadTask on that map and rebuilds the adapter from the map's Site values.
 */
package app.core;

import android.webkit.ValueCallback;

import com.telteno.browser.preferences.WebsiteSettingsFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SiteSettingsPermissionCallback implements ValueCallback {
    private WebsiteSettingsFragment.SiteAdapter fragment;

    private HashMap sites;

    SiteSettingsPermissionCallback(WebsiteSettingsFragment.SiteAdapter fragment, HashMap sites) {
        this.fragment = fragment;
        this.sites = sites;
    }


    @Override
    public final void onReceiveValue(final Object permissionMap) {
        final HashMap sites = this.sites;
        if (permissionMap != null) {
            // The value is cast to a Set here, whereas the first step reads a Map's keys. A null
            // value skips marking, but the adapter is still rebuilt from the map.
            final Iterator iterator = ((Set) permissionMap).iterator();
            while (iterator.hasNext()) {
                WebsiteSettingsFragment.SiteAdapter.putPermission(sites, (String) iterator.next(), 1);
            }
        }
        WebsiteSettingsFragment.SiteAdapter sitesAdapter2 = fragment;
        final HashMap sites2 = sites;

        sitesAdapter2.new SitesLoadTask(sitesAdapter2.getContext(), sites2).execute(new Void[0]);

        sitesAdapter2.clear();
        // The adapter is cleared and refilled with every Site from the map, in HashMap iteration
        // order, before it is notified.
        for (final Map.Entry entry : (Set<Map.Entry>) sites2.entrySet()) {
            final WebsiteSettingsFragment.Site site = (WebsiteSettingsFragment.Site) entry.getValue();
            sitesAdapter2.add(site);
        }
        sitesAdapter2.notifyDataSetChanged();
        // An adapter left empty after the rebuild switches the fragment to its empty state.
        if (sitesAdapter2.getCount() == 0) {
            WebsiteSettingsFragment.updateEmptyState(sitesAdapter2.settingsFragment);
        }
    }

}
