package com.telteno.ms.web;

import android.content.Context;
import android.webkit.ValueCallback;

import java.util.Set;

/**
 * Stored location permissions of web origins, kept by the system web view.
 */
public final class GeolocationPermissions {
	private static GeolocationPermissions instance;

	public interface Callback {
		void invoke(String origin, boolean allow, boolean retain);
	}

	private GeolocationPermissions() {
	}

	public static synchronized GeolocationPermissions getInstance(Context context) {
		if (instance == null) {
			instance = new GeolocationPermissions();
		}
		return instance;
	}

	public void getOrigins(ValueCallback<Set<String>> callback) {
		android.webkit.GeolocationPermissions.getInstance().getOrigins(callback);
	}

	public void clear(String origin) {
		android.webkit.GeolocationPermissions.getInstance().clear(origin);
	}

	public void clearAll() {
		android.webkit.GeolocationPermissions.getInstance().clearAll();
	}
}
