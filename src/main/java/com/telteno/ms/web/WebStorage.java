/*
 * A singleton that picks one storage backend by API level: XWalk below Lollipop and the system
 * WebStorage from Lollipop on. It then clears whichever backend was created.
 */
package com.telteno.ms.web;

import android.os.Build;

public class WebStorage {
	
	private static WebStorage instance;
	private static android.webkit.WebStorage systemStorage;
	private static WebStorageXWalk xwalkStorage;
	
	private WebStorage(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (xwalkStorage == null) {
	            // WebStorageXWalk.getInstance throws if setAppContext has not run yet.
	            xwalkStorage = WebStorageXWalk.getInstance();
	        }
		} else {
			if (systemStorage == null) {
				systemStorage = android.webkit.WebStorage.getInstance();
	        }
		}
	}
	
	public static WebStorage getInstance() {
		if (instance == null) {
			instance = new WebStorage();
	    }
		return instance;
	}
	
	/**
	 * Static, so it clears nothing until getInstance has created a backend; before that both
	 * fields are null.
	 */
	public static void clearAllData() {
		if (systemStorage != null) {
			systemStorage.deleteAllData();
		}
		
		if (xwalkStorage != null) {
			WebStorageXWalk.clearLocalStorage();	
		}
	}

}
