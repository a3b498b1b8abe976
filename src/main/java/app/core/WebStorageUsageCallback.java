/*
 * Shows a site's web storage usage in a settings row. The title becomes the clear-data text and
 * the summary becomes the formatted size plus the unit string. The adapter then picks the icon
 * from the same usage value.
 */
package app.core;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.telteno_pc.R;

public final class WebStorageUsageCallback implements ValueCallback {
	private WebsiteSettingsFragment.SiteAdapter listener;

	private TextView summaryView;
	private TextView titleView;
	private ImageView iconView;

	public WebStorageUsageCallback(WebsiteSettingsFragment.SiteAdapter listener, TextView titleView,
			TextView summaryView, ImageView iconView) {
		this.listener = listener;
		this.titleView = titleView;
		this.summaryView = summaryView;
		this.iconView = iconView;
	}

	@Override
	public final void onReceiveValue(Object value) {
		// A non-Long value throws ClassCastException here.
		Long usageValue = (Long) value;
		// A null value leaves the title, summary and icon as they were.
		if (usageValue != null) {
			String summaryText = WebsiteSettingsFragment.SiteAdapter.formatSize(usageValue.longValue()) + " "
					+ WebsiteSettingsFragment.getSizeUnit();
			titleView.setText(R.string.webstorage_clear_data_title);
			summaryView.setText(summaryText);
			summaryView.setVisibility(View.VISIBLE);
			/* data usage icon */
			listener.setUsageIcon(iconView, usageValue.longValue());
		}
	}
}
