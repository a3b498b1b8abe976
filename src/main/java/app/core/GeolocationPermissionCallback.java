/*
 * Handles the first step of loading site permissions. The callback receives a map of origins and
 * records each key in a new site map with permission value 0 through SiteAdapter.putPermission. It
 * then asks GeolocationPermissions for its origins and passes the same map to a
 * SiteSettingsPermissionCallback, which adds those origins and fills the adapter. The two
 * callbacks share that map and run in this order.
 */
package app.core;

import android.webkit.ValueCallback;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.web.GeolocationPermissions;

import java.util.HashMap;
import java.util.Map;

public final class GeolocationPermissionCallback implements ValueCallback {
    private WebsiteSettingsFragment.SiteAdapter fragment;


    public GeolocationPermissionCallback(WebsiteSettingsFragment.SiteAdapter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceiveValue(final Object value) {
        Map permissionMap = (Map) value;
        final HashMap sites = new HashMap<String, WebsiteSettingsFragment.Site>();
        if (permissionMap != null) {
            for (String key : ((Map<String, ?>) permissionMap).keySet()) {
                WebsiteSettingsFragment.SiteAdapter.putPermission(sites, key, 0);
            }
        }
        WebsiteSettingsFragment.SiteAdapter adapter = fragment;
        GeolocationPermissions.getInstance(adapter.getContext()).getOrigins(new SiteSettingsPermissionCallback(adapter, sites));
    }

}
