package com.telteno.ms.settings;

import android.util.SparseArray;

import java.util.HashMap;

public class InfoXmlData {
	private static final SparseArray<InfoXmlDataItem> items = new SparseArray<InfoXmlDataItem>() {

		{
			put(0, new InfoXmlDataItem("avupdate_product_license_information_servicestate", "5"));
			put(1, new InfoXmlDataItem("avupdate_product_license_information_servicewarningnotification", "6"));
			put(2, new InfoXmlDataItem("avupdate_product_license_information_servicecriticalwarningnotification", "3"));
			put(5, new InfoXmlDataItem("avupdate_product_license_information_ticketnumber", ""));
			put(6, new InfoXmlDataItem("avupdate_product_license_information_purchaseurl", ""));
			put(9, new InfoXmlDataItem("avupdate_product_software_version", ""));
			put(10, new InfoXmlDataItem("avupdate_product_software_size", "0"));
			put(11, new InfoXmlDataItem("avupdate_product_license_information_smsact", ""));
			put(12, new InfoXmlDataItem("avupdate_product_license_information_actnbr", ""));
			put(13, new InfoXmlDataItem("avupdate_product_license_information_key", ""));
			put(18, new InfoXmlDataItem("avupdate_product_license_information_acceptance", ""));
			put(19, new InfoXmlDataItem("avupdate_product_subscriptionexpires", ""));
			put(21, new InfoXmlDataItem("avupdate_product_software_forced", "0"));
			put(22, new InfoXmlDataItem("avupdate_services_promotionmessaging_version", ""));
			put(24, new InfoXmlDataItem("avupdate_services_anti-theft_response_keyword", ""));
			put(25, new InfoXmlDataItem("avupdate_product_license_information_servicenbr", ""));
			put(26, new InfoXmlDataItem("avupdate_services_anti-theft_response_responseurl", ""));
			put(27, new InfoXmlDataItem("avupdate_services_remote_settings_download_url", ""));
			put(28, new InfoXmlDataItem("avupdate_services_remote_settings_response_url", ""));
			put(29, new InfoXmlDataItem("avupdate_services_remote_settings_file_version", ""));
			put(30, new InfoXmlDataItem("avupdate_services_gc_messaging_gcm_register_url", ""));
			put(31, new InfoXmlDataItem("avupdate_services_gc_messaging_gcm_sender_id", ""));
			put(33, new InfoXmlDataItem("avupdate_services_gc_messaging_gcm_key_registered", "1"));
			put(32, new InfoXmlDataItem("avupdate_services_anti-theft_response_reseturl", ""));
		}
	};

	private static class InfoXmlDataItem {
		private final String name;
		private final String defaultValue;

		public InfoXmlDataItem(String name, String defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}
	}

	public static int getKey(int key) {
		return items.keyAt(key);
	}

	public static String getKeyName(int key) {
		return items.get(key).name;
	}

	public static HashMap getKeyIndexMap() {
		HashMap map = new HashMap();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			int key = items.keyAt(i);
			map.put(items.get(key).name, Integer.valueOf(key));
		}
		return map;
	}

	public static String getDefaultValue(int key) {
		return items.get(key).defaultValue;
	}

	public static class InfoXmlKey {
		public static final int COUNT = items.size();
	}
}
