/*
 * Shows a site's geolocation permission in a settings row. true sets the allowed summary and icon,
 * false sets the denied ones, and either makes the summary visible. Both icons come from static
 * SiteAdapter getters that take the adapter.
 */
package app.core;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.telteno_pc.R;

public final class GeolocationSettingCallback implements ValueCallback {
	private WebsiteSettingsFragment.SiteAdapter listener;
	private TextView summaryView;
	private ImageView iconView;

	public GeolocationSettingCallback(WebsiteSettingsFragment.SiteAdapter listener,
			TextView summaryView, ImageView iconView) {
		this.listener = listener;
		this.summaryView = summaryView;
		this.iconView = iconView;
	}

	@Override
	public final void onReceiveValue(Object value) {
		// A non-Boolean value throws ClassCastException here.
		Boolean allowed = (Boolean) value;
		// A null value leaves the summary, its visibility and the icon unchanged.
		if (allowed != null) {
			if (allowed) {
				this.summaryView
						.setText(R.string.geolocation_settings_page_summary_allowed);
				iconView.setImageBitmap(WebsiteSettingsFragment.SiteAdapter
						.getLocationAllowedIcon(this.listener));
			} else {
				this.summaryView
						.setText(R.string.geolocation_settings_page_summary_not_allowed);
				iconView.setImageBitmap(WebsiteSettingsFragment.SiteAdapter
						.getLocationDeniedIcon(this.listener));
			}
			this.summaryView.setVisibility(View.VISIBLE);
		}
	}
}
