package com.telteno.ms.web;

/**
 * Cookie store shared by every web view of the app, kept by the system web view.
 */
public final class CookieManager {
	private static CookieManager instance;
	private boolean acceptThirdParty = true;

	private CookieManager() {
	}

	public static synchronized CookieManager getInstance() {
		if (instance == null) {
			instance = new CookieManager();
		}
		return instance;
	}

	public void setAcceptCookie(boolean accept) {
		android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
	}

	public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
		acceptThirdParty = accept;
		attachTo(webView, accept);
	}

	/**
	 * Applies the third-party cookie policy to one web view.
	 */
	public void attachTo(WebView webView, boolean acceptThirdPartyCookies) {
		if (webView != null && webView.getViewGroup() instanceof android.webkit.WebView) {
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(
					(android.webkit.WebView) webView.getViewGroup(), acceptThirdPartyCookies);
		}
	}

	public boolean getPolicy() {
		return acceptThirdParty;
	}

	public static void setCookie(String host, String value) {
		android.webkit.CookieManager.getInstance().setCookie(host, value);
	}

	public static String getCookie(String host) {
		return android.webkit.CookieManager.getInstance().getCookie(host);
	}

	public static void clearCookies() {
		android.webkit.CookieManager.getInstance().removeAllCookies(null);
	}

	public static void flush() {
		android.webkit.CookieManager.getInstance().flush();
	}
}
