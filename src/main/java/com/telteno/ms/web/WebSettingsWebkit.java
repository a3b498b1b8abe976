package com.telteno.ms.web;

/**
 * WebSettings over the system web view's settings. The clear calls act on the view itself, the
 * only place where the system engine keeps that state.
 */
final class WebSettingsWebkit implements WebSettings {

	private final android.webkit.WebView view;
	private final android.webkit.WebSettings settings;

	WebSettingsWebkit(android.webkit.WebView view) {
		this.view = view;
		this.settings = view.getSettings();
	}

	@Override
	public void setAppCacheMaxSize(long level) {
		settings.setAppCacheMaxSize(level);
	}

	@Override
	public void setAppCachePath(String path) {
		settings.setAppCachePath(path);
	}

	@Override
	public void setDatabasePath(String path) {
		settings.setDatabasePath(path);
	}

	@Override
	public void setGeolocationDatabasePath(String path) {
		settings.setGeolocationDatabasePath(path);
	}

	@Override
	public void setDefaultZoom(ZoomDensity level) {
		settings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.valueOf(level.name()));
	}

	@Override
	public void setDefaultTextEncodingName(String text) {
		settings.setDefaultTextEncodingName(text);
	}

	@Override
	public void setDefaultFontSize() {
		settings.setDefaultFontSize(16);
	}

	@Override
	public void setDefaultFixedFontSize() {
		settings.setDefaultFixedFontSize(13);
	}

	@Override
	public void setMinimumFontSize(int size) {
		settings.setMinimumFontSize(size);
	}

	@Override
	public void setMinimumLogicalFontSize(int size) {
		settings.setMinimumLogicalFontSize(size);
	}

	@Override
	public void setLayoutAlgorithm(LayoutAlgorithm algo) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algo.name()));
	}

	@Override
	public void enableCaching() {
		settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
	}

	@Override
	public void clearFormData() {
		view.clearFormData();
	}

	@Override
	public void clearHistory() {
		view.clearHistory();
	}

	@Override
	public void clearDisplayCache() {
		view.clearCache(false);
	}

	@Override
	public void clearSslPreferences() {
		view.clearSslPreferences();
	}

	@Override
	public void enableZoom() {
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
	}

	@Override
	public void resetZoomSettings() {
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
	}

	@Override
	public void enableDomStorage() {
		settings.setDomStorageEnabled(true);
	}

	@Override
	public void setUseWideViewPort(boolean value) {
		settings.setUseWideViewPort(value);
	}

	@Override
	public void setLoadWithOverviewMode(boolean val) {
		settings.setLoadWithOverviewMode(val);
	}

	@Override
	public void disallowUniversalFileAccess() {
		settings.setAllowUniversalAccessFromFileURLs(false);
	}

	@Override
	public void disallowFileAccess() {
		settings.setAllowFileAccessFromFileURLs(false);
	}

	@Override
	public void setPluginState(PluginState state) {
		settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
	}

	@Override
	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	@Override
	public void setJavaScriptCanOpenWindowsAutomatically(boolean on) {
		settings.setJavaScriptCanOpenWindowsAutomatically(on);
	}

	@Override
	public void setSupportZoom(boolean val) {
		settings.setSupportZoom(val);
	}

	@Override
	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	@Override
	public String getUserAgentString() {
		return settings.getUserAgentString();
	}

	@Override
	public void setUserAgentString(String ua) {
		settings.setUserAgentString(ua);
	}

	@Override
	public void setSupportMultiWindow(boolean support) {
		settings.setSupportMultipleWindows(support);
	}

	@Override
	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	@Override
	public void setLoadsImagesAutomatically(boolean flag) {
		settings.setLoadsImagesAutomatically(flag);
	}

	@Override
	public void setTextZoom(int textZoom) {
		settings.setTextZoom(textZoom);
	}

	@Override
	public void setDisplayZoomControls(boolean show) {
		settings.setDisplayZoomControls(show);
	}
}
