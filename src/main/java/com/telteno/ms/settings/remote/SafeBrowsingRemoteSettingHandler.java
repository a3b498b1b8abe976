/*
 * Applies the browsing protection switch from a single "/Value" integer item limited to 0..1 and
 * tied to the ENABLE_BROWSING_PROTECTION setting.
 */
package com.telteno.ms.settings.remote;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.RemoteAppSettingItem;

import app.core.FeatureSettings;
import app.core.FeatureType;

public class SafeBrowsingRemoteSettingHandler extends FeatureRemoteSettingHandler {
	
	public SafeBrowsingRemoteSettingHandler() {	
		itemsByPath.put("/Value", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(0, 1,ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) );
	}

	@Override
	public final boolean applySettings() {
		boolean result = false;
		MobileSecurityApplication application = MobileSecurityApplication.getInstance();
		RemoteAppSettingItem.RemoteAppSettingIntegerItem valItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) itemsByPath.get("/Value");
		if (valItem != null) {
			if (valItem.value != null) {
				// Any value other than 1 means disabled.
				boolean newValue = valItem.value.intValue() == 1;
				// A feature change is posted only when the current state differs, which reports a
				// change.
				if (FeatureType.BROWSING_PROTECTION.isEnabled(application) != newValue) {
					FeatureSettings.getInstance().postFeatureChange(FeatureType.BROWSING_PROTECTION.ordinal(), newValue);
					result = true;
				}
			}
			// The item's own applySettings runs whenever the item exists, and its result is
			// combined with the feature change.
			result = valItem.applySettings() || result;
		}
		return result;
	}

}
