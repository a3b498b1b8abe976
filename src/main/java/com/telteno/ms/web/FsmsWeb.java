package com.telteno.ms.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Start-up of the web engine for a screen that shows web pages, and the engine's version.
 */
public final class FsmsWeb {

	private FsmsWeb() {
	}

	/**
	 * Gives the storage helpers the application context. The embedded engine, used below API 21,
	 * keeps its local storage under that context's data directory.
	 */
	public static void setup(Activity activity) {
		WebStorageXWalk.setAppContext(activity.getApplicationContext());
		WebStorage.getInstance();
	}

	/**
	 * Version name of the engine that renders pages: the system web view package from API 26, else
	 * the platform release.
	 */
	public static String getVersion(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			PackageInfo info = android.webkit.WebView.getCurrentWebViewPackage();
			if (info != null && info.versionName != null) {
				return info.versionName;
			}
		}
		return Build.VERSION.RELEASE;
	}
}
