/*
 * Applies call blocker settings that the worker collects under four path and operation keys. They
 * cover the feature switch with its "c2" flag, deletion of the whole blacklist, the "c3" flag and
 * a comma-separated list of numbers to add. applySettings handles them in that order, so a
 * document with both Delete and Add clears the table before the new rows are inserted. Each step
 * ORs its outcome into the returned change flag.
 */
package com.telteno.ms.settings.remote;

import android.content.ContentValues;
import android.telephony.PhoneNumberUtils;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.RemoteAppSettingItem;

import java.util.ArrayList;
import java.util.List;

import app.core.ContactDatabase;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.SettingsProvider;

public class SafeContactsRemoteSettingsHandler extends FeatureRemoteSettingHandler {

	final private String handlerName = "SafeContactsRemoteSettingHandler";
	final private String blackListPath = "/BlackList";

	public SafeContactsRemoteSettingsHandler() {
		// RemoteItemSCFeature items only carry the parsed value and enabled fields, because their
		// apply methods return false; this handler performs every change itself.
		putItem(new SettingKey("/Value", RemoteSettingsWorker.NodeElement.NODE_REPLACE), new RemoteItemSCFeature() );
		putItem(new SettingKey(blackListPath, RemoteSettingsWorker.NodeElement.NODE_DELETE), new RemoteItemSCFeature());
		putItem(new SettingKey(blackListPath, RemoteSettingsWorker.NodeElement.NODE_ADD), new RemoteItemSCAddList());
		putItem(new SettingKey(blackListPath, RemoteSettingsWorker.NodeElement.NODE_REPLACE), new RemoteItemSCFeature());
	}

	@Override
	final boolean applySettings() {
		MobileSecurityApplication application = MobileSecurityApplication.getInstance();
		boolean result = false;

		RemoteItemSCFeature valItem = (RemoteItemSCFeature) getItem("/Value", RemoteSettingsWorker.NodeElement.NODE_REPLACE);
		if (valItem != null) {
			if (valItem.value != null) {
				boolean newValue = valItem.value.intValue() == 1;
				if (FeatureType.CALL_BLOCKER.isEnabled(application) != newValue) {
					FeatureSettings.getInstance().postFeatureChange(FeatureType.CALL_BLOCKER.ordinal(), newValue);
					result = true;
				}
			}
			if (valItem.enabled != null) {
				// The "c2" flag is written only when it differs, and the change counts only if
				// putInt reports success.
				if ((SettingsProvider.getInt(application, "c2") == 1) != valItem.enabled) {
					result = SettingsProvider.putInt(application, "c2", valItem.enabled ? 1 : 0) || result;
				}
			}
		}
		valItem = (RemoteItemSCFeature) getItem(blackListPath, RemoteSettingsWorker.NodeElement.NODE_DELETE);
		if (valItem != null) {
			// A Delete with value 1 removes every row, since the selection is null; the change
			// counts only if at least one row was deleted.
			if (valItem.value != null && valItem.value.intValue() == 1) {
				result = application.getContentResolver().delete(ContactDatabase.Columns.contentUri, null, null) > 0 || result;
			}
		}
		valItem = (RemoteItemSCFeature) getItem(blackListPath, RemoteSettingsWorker.NodeElement.NODE_REPLACE);
		if (valItem != null) {
			if (valItem.enabled != null) {
				if ((SettingsProvider.getInt(application, "c3") == 1) != valItem.enabled) {
					result = SettingsProvider.putInt(application, "c3", valItem.enabled ? 1 : 0) || result;
				}
			}
		}
		RemoteItemSCAddList addList = (RemoteItemSCAddList) getItem(blackListPath, RemoteSettingsWorker.NodeElement.NODE_ADD);
		if (addList != null) {
			if (addList.addresses != null) {
				List<ContentValues> values = new ArrayList<ContentValues>();
				for (String address : addList.addresses) {
					ContentValues cv = new ContentValues();
					// Each number is stored in both c0 and c1, with c2 through c4 set to 1.
					cv.put("c0", address);
					cv.put("c1", address);
					cv.put("c2", 1);
					cv.put("c3", 1);
					cv.put("c4", 1);
					values.add(cv);
				}
				// bulkInsert is skipped for an empty list, which can occur when the input held
				// only commas or spaces.
				if (values.size() > 0) {
					result = application
							.getContentResolver()
							.bulkInsert(ContactDatabase.Columns.contentUri,
									values.toArray(new ContentValues[0])) > 0
							|| result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses a comma-separated list of numbers into addresses, replacing any earlier list on each
	 * call.
	 */
	private class RemoteItemSCAddList extends RemoteSettingItem<String> {

		private ArrayList<String> addresses;
		
		@Override
		protected final boolean applyValue(String value) {
			boolean result = false;
			if (value != null && value.length() != 0) {
				// For example, "123, 123 ,,456" becomes ["123", "456"]: entries are trimmed, empty
				// ones dropped, and duplicates removed by exact match or PhoneNumberUtils.compare.
				String[] arrayVals = value.split(",");
				addresses = new ArrayList<String>();
				for (String val : arrayVals) {
					val = val.trim();
					if (val.length() > 0) {
						boolean exists = false;
						if(addresses != null && !addresses.isEmpty()){
							for (String adr : addresses) {
								if (0 == adr.compareTo(val)){
									exists = true;
									break;
								}
								if(PhoneNumberUtils.compare(adr, val)){
									exists = true;
									break;
								}
							}
						}
						if (!exists) {
							addresses.add(val);
						}
					}
				}
				// Any non-empty input returns true, even if no entries survive, such as " , ".
				result = true;
			}
			return result;
		}
	}
	
	private class RemoteItemSCFeature extends RemoteAppSettingItem.RemoteAppSettingIntegerItem {

		public RemoteItemSCFeature() {
			// A single null key means the item is bound to no stored application setting.
			super(0, 1, new ApplicationSettings.Key[] { null } );
		}
		@Override
		public final boolean applySettings() {
			return false;
		}
		@Override
		public final boolean applyIntegerSettings() {
			return false;
		}
		
	}

}
