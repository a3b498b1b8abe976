// Stand-in for the embedded web engine's web view (Crosswalk, which no reachable registry serves),
// used only below API 21. The engine is not rebuilt: pages are handed on to the system web view,
// which this view holds as its only child.
package com.telteno.ms.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.xwalk.core.internal.XWalkViewInternal;

import app.core.WebViewTouchListener;

public class WebViewXWalk extends XWalkViewInternal implements IWebViewProvider {

	/** Timers are shared by all pages, so any live view can pause or resume them. */
	private static java.lang.ref.WeakReference<WebViewXWalk> lastView;
	private final WebViewWebkit engine;
	private final WebSettingsXWalk settings;

	WebViewXWalk(Context context, AttributeSet attrs) {
		super(context, attrs);
		engine = new WebViewWebkit(context, attrs);
		settings = new WebSettingsXWalk(this);
		addView(engine.getViewGroup());
		lastView = new java.lang.ref.WeakReference<WebViewXWalk>(this);
	}

	WebViewXWalk(Context context, boolean privateBrowsing) {
		this(context, (AttributeSet) null);
	}

	/** Pauses the timers of every page of the engine. */
	static void pauseEngine() {
		WebViewXWalk view = lastView == null ? null : lastView.get();
		if (view != null) {
			view.engine.pauseTimers();
		}
	}

	static void resumeEngine() {
		WebViewXWalk view = lastView == null ? null : lastView.get();
		if (view != null) {
			view.engine.resumeTimers();
		}
	}

	@Override
	public boolean isPrivateBrowsingEnabled() {
		return engine.isPrivateBrowsingEnabled();
	}

	@Override
	public Bitmap getFavicon() {
		return engine.getFavicon();
	}

	@Override
	public int getContentWidth() {
		return engine.getContentWidth();
	}

	@Override
	public int getContentHeight() {
		return engine.getContentHeight();
	}

	@Override
	public int getVisibleTitleHeight() {
		return engine.getVisibleTitleHeight();
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		engine.setWebViewClient(client);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		engine.setWebChromeClient(client);
	}

	@Override
	public void onPause() {
		engine.onPause();
	}

	@Override
	public void onResume() {
		engine.onResume();
	}

	@Override
	public void loadUrl(String url) {
		engine.loadUrl(url);
	}

	@Override
	public void reload() {
		engine.reload();
	}

	@Override
	public void clearFormData() {
		engine.clearFormData();
	}

	@Override
	public void setInitialScale(int scale) {
		engine.setInitialScale(scale);
	}

	@Override
	public String[] getHttpAuthUsernamePassword(String host, String realm) {
		return engine.getHttpAuthUsernamePassword(host, realm);
	}

	@Override
	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		engine.setHttpAuthUsernamePassword(host, realm, username, password);
	}

	@Override
	public void resumeTimers() {
		engine.resumeTimers();
	}

	@Override
	public void pauseTimers() {
		engine.pauseTimers();
	}

	@Override
	public void destroy() {
		engine.destroy();
	}

	@Override
	public ViewGroup getViewGroup() {
		return this;
	}

	@Override
	public WebSettings getSettings() {
		return settings;
	}

	@Override
	public void saveState(Bundle outState) {
		engine.saveState(outState);
	}

	@Override
	public boolean restoreState(Bundle inState) {
		return engine.restoreState(inState);
	}

	@Override
	public void requestFocusNodeHref(Message message) {
		engine.requestFocusNodeHref(message);
	}

	@Override
	public String getTouchIconUrl() {
		return engine.getTouchIconUrl();
	}

	@Override
	public float getScale() {
		return engine.getScale();
	}

	@Override
	public SslCertificate getCertificate() {
		return engine.getCertificate();
	}

	@Override
	public void freeMemory() {
		engine.freeMemory();
	}

	@Override
	public void setMapTrackballToArrowKeys(boolean enabled) {
		engine.setMapTrackballToArrowKeys(enabled);
	}

	@Override
	public boolean showFindDialog(String text, boolean showIme) {
		return engine.showFindDialog(text, showIme);
	}

	@Override
	public String getUrl() {
		return engine.getUrl();
	}

	@Override
	public String getOriginalUrl() {
		return engine.getOriginalUrl();
	}

	@Override
	public String getTitle() {
		return engine.getTitle();
	}

	@Override
	public void setPictureListener(android.webkit.WebView.PictureListener listener) {
		engine.setPictureListener(listener);
	}

	@Override
	public void drawContent(Canvas canvas) {
		engine.drawContent(canvas);
	}

	@Override
	public boolean canGoBack() {
		return engine.canGoBack();
	}

	@Override
	public boolean canGoForward() {
		return engine.canGoForward();
	}

	@Override
	public void goBack() {
		engine.goBack();
	}

	@Override
	public void goForward() {
		engine.goForward();
	}

	@Override
	public void setDownloadListener(DownloadListener listener) {
		engine.setDownloadListener(listener);
	}

	@Override
	public WebBackForwardList copyBackForwardList() {
		return engine.copyBackForwardList();
	}

	@Override
	public void stopLoading() {
		engine.stopLoading();
	}

	@Override
	public boolean zoomIn() {
		return engine.zoomIn();
	}

	@Override
	public boolean zoomOut() {
		return engine.zoomOut();
	}

	@Override
	public boolean pageUp(boolean top) {
		return engine.pageUp(top);
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return engine.pageDown(bottom);
	}

	@Override
	public void setNetworkAvailable(boolean networkUp) {
		engine.setNetworkAvailable(networkUp);
	}

	@Override
	public void clearHistory() {
		engine.clearHistory();
	}

	@Override
	public void setOnTouchListener(WebViewTouchListener listener) {
		engine.setOnTouchListener(listener);
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
		engine.clearCache(includeDiskFiles);
	}
}
