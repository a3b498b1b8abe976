/*
 * Clears XWalk local storage by searching the app data directory for a folder whose name ends with
 * "Local Storage" and deleting the plain files directly inside it. setAppContext must run first,
 * or getInstance throws and clearLocalStorage fails on the null context.
 */
package com.telteno.ms.web;

import android.content.Context;

import java.io.File;
import java.util.Stack;

import org.chromium.base.PathUtils;

class WebStorageXWalk {

	private static WebStorageXWalk instance = null;
	private static Context appContext = null;


	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static WebStorageXWalk getInstance() {
		if (appContext == null){
			throw new IllegalArgumentException("Initial value Context is null!");
		}

		if (instance == null) {
			instance = new WebStorageXWalk();
		}
		return instance;
	}

	public static void clearLocalStorage() {
        File dataDir = new File(PathUtils.getDataDirectory(appContext.getApplicationContext()));
		File localStorageDir = findDirectoryEndingWith(dataDir, "Local Storage");
        if (localStorageDir != null) {
			try {
				File[] files = localStorageDir.listFiles();
				if(files != null){
					for (File file : files) {
						if(file.isFile()){
							// Subfolders stay in place, and a failed delete is ignored.
							file.delete();
						}
					}
				}
			}catch(OutOfMemoryError e){

			}

		}
	}

	/**
	 * Depth-first search with an explicit stack. The last directory pushed is searched first, the
	 * first match is returned without being entered, and null is returned when nothing matches.
	 */
	private static final File findDirectoryEndingWith(File folder, String endsWith) {
		File[] subfiles;
		final Stack<File> folderStack = new Stack<File>();

		folderStack.push(folder);

		while(!folderStack.isEmpty()) {

			folder = folderStack.pop();
			try {
				subfiles = folder.listFiles();
				if(subfiles == null)
					continue;
				for (final File subFunder :subfiles) {
					if (subFunder.isDirectory()) {
						if (subFunder.getName().endsWith(endsWith)) {
							return subFunder;
						} else {
							folderStack.push(subFunder);
						}
					}
				}
			}catch(OutOfMemoryError e){
				// After running out of memory, the search moves on to the next folder on the
				// stack.
				System.gc();
			}
		}

		return null;
	}

}
