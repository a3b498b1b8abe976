package app.core;

import android.content.DialogInterface;
import android.webkit.WebStorage;

import com.telteno.browser.preferences.WebsiteSettingsFragment;

/**
 * Dialog button handler that clears one site's stored data and refreshes the site list.
 */
public final class WebsiteClearListener implements DialogInterface.OnClickListener {
  private WebsiteSettingsFragment.SiteAdapter holder;
  public WebsiteClearListener(final WebsiteSettingsFragment.SiteAdapter holder) {
    this.holder = holder;
  }
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Clear the storage for the origin.
    final WebStorage storage = WebStorage.getInstance();
    storage.deleteOrigin(WebsiteSettingsFragment.SiteAdapter.getSite(this.holder).origin);
    // Clear bit 0 of the site's feature flags.
    final WebsiteSettingsFragment.SiteAdapter holder = this.holder;
    WebsiteSettingsFragment.SiteAdapter.getSite(holder).featureMask &= 0xFFFFFFFE;
    // When no feature bits remain, the fragment is told through onSiteCleared.
    if (WebsiteSettingsFragment.SiteAdapter.getSite(this.holder).getFeatures() == 0) {
      WebsiteSettingsFragment.handleEmptySite(this.holder.outer);
    }
    // The origins are requested again through GeolocationPermissionCallback before the adapter reports that its
    // data changed.
    WebStorage.getInstance().getOrigins(new GeolocationPermissionCallback(this.holder));
    this.holder.notifyDataSetChanged();
  }
}
