/*
 * Maps a ViewGroup back to the live WebView wrapper whose provider exposes it.
 */
package com.telteno.ms.web;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

class WebViewContainer {
	WeakHashMap<WebView, WeakReference<WebView>> webViews = new WeakHashMap<WebView, WeakReference<WebView>>();

	public final WebView findWebViewByGroup(ViewGroup group) {

		if (group == null)
			return null;

		// WeakHashMap iteration order is unspecified, so if two wrappers share a group, either one
		// may be returned.
		for (WebView view : webViews.keySet()) {
			if (view != null && view.provider.getViewGroup() != null
					&& view.provider.getViewGroup().equals(group)) {
				return view;
			}

		}

		return null;
	}

}
