/*
 * Handles a confirmation click that removes the selected site's geolocation permission and clears
 * bit 2 of its feature mask. If no feature bits remain, it hands the site to the outer fragment's
 * empty-site handling. It then queries web storage origins through a GeolocationPermissionCallback
 * and refreshes the adapter.
 */
package app.core;

import android.content.DialogInterface;
import android.webkit.WebStorage;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.web.GeolocationPermissions;

/**
 * Clears the geolocation permission of the selected site.
 */
public final class ClearSiteDataListener implements DialogInterface.OnClickListener {
    private WebsiteSettingsFragment.SiteAdapter owner;

    public ClearSiteDataListener(WebsiteSettingsFragment.SiteAdapter frag) { this.owner = frag; }

    @Override
    public final void onClick(DialogInterface dialog, int which ) {
        GeolocationPermissions.getInstance(owner.getContext()).clear(WebsiteSettingsFragment.SiteAdapter.getSite(owner).origin);
        // Must run before the getFeatures check below, which reads the mask this line changes.
        WebsiteSettingsFragment.SiteAdapter.getSite(owner).featureMask &= ~2;
        if (WebsiteSettingsFragment.SiteAdapter.getSite(owner).getFeatures() == 0) {
            WebsiteSettingsFragment.handleEmptySite(owner.outer);
        }
        WebsiteSettingsFragment.SiteAdapter top = owner;
        WebStorage.getInstance().getOrigins( new GeolocationPermissionCallback( top) );
        owner.notifyDataSetChanged();
    }
}
