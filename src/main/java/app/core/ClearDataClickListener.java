/*
 * Handles a dialog click that wipes a settings fragment's website data. It deletes all web
 * storage, clears geolocation grants and stored permissions, then asks web storage for its origins
 * and resets the fragment's origin list. Nothing happens once the fragment is detached from its
 * activity.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebStorage;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.web.GeolocationPermissions;

public final class ClearDataClickListener implements DialogInterface.OnClickListener {
    private WebsiteSettingsFragment fragment;

    public ClearDataClickListener(WebsiteSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every button runs the clearing, since the button value is never read.
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // Without an activity there is no application context for clearing geolocation grants.
        if (this.fragment.getActivity() == null) {
            return;
        }
        Context context = this.fragment.getActivity().getApplicationContext();
        WebStorage.getInstance().deleteAllData();
        GeolocationPermissions.getInstance(context).clearAll();
        PermissionsHelper.clearPermissions();
        GeolocationPermissionCallback geolocationPermissionCallback = new GeolocationPermissionCallback(WebsiteSettingsFragment.getOriginsHolder(this.fragment));
        // This query comes after deleteAllData, and WebStorage answers it asynchronously through
        // the callback.
        WebStorage.getInstance().getOrigins(geolocationPermissionCallback);
        WebsiteSettingsFragment.resetOrigins(this.fragment);
    }
}
