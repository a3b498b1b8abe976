/*
 * Wraps one of two browser engines behind a single API. Each constructor picks WebViewXWalk below
 * API level 21 and WebViewWebkit otherwise and stores it as the provider. Most methods then
 * forward to that provider, some with a fixed argument. Each new wrapper also registers itself in
 * a static WebViewContainer shared by all instances, so a ViewGroup can later be mapped back to
 * its wrapper. Client objects set here are given a back-reference to this wrapper before the
 * provider receives them.
 */
package com.telteno.ms.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.core.WebViewTask;
import app.core.WebViewTouchListener;

public class WebView {

	/**
	 * Shared by every wrapper in the process and exposed inside the package through getContainer.
	 * Its keys are weak, so a wrapper that nothing else references drops out without any explicit
	 * removal.
	 */
	private static WebViewContainer containers = new WebViewContainer();
	/**
	 * Package-visible so WebViewContainer can read the engine's view group. Only the constructors
	 * assign it.
	 */
	IWebViewProvider provider;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		// Example: on API 19 this builds a WebViewXWalk; on API 21 or later it builds a
		// WebViewWebkit.
		if (Build.VERSION.SDK_INT < 21) {
			provider = new WebViewXWalk(context, attrs);
		} else {
			provider = new WebViewWebkit(context, attrs);
		}

		// Registered only after the provider exists, because group lookups call
		// provider.getViewGroup() on each key. The value is a weak reference to the key itself, so
		// the map holds no strong reference to the wrapper.
		containers.webViews.put(this, new WeakReference<>(this));
	}

	/**
	 * The engine view behind this wrapper.
	 */
	public final IWebViewProvider getProvider() {
		return provider;
	}

	public final boolean isPrivateBrowsingEnabled() {
		return provider.isPrivateBrowsingEnabled();
	}

	public final Bitmap getFavicon() {
		return provider.getFavicon();
	}

	public final int getContentWidth() {
		return provider.getContentWidth();
	}

	public final int getContentHeight() {
		return provider.getContentHeight();
	}

	public final int getVisibleTitleHeight() {
		return provider.getVisibleTitleHeight();
	}

	/**
	 * Same engine choice as the two-argument constructor. The privateBrowsing flag goes only to
	 * WebViewXWalk; the other branch is built from the platform webViewStyle attribute with no
	 * attribute set.
	 */
	public WebView(Context context, boolean privateBrowsing) {
		if (Build.VERSION.SDK_INT < 21) {
			provider = new WebViewXWalk(context, privateBrowsing);
		} else {
			provider = new WebViewWebkit(context, null, android.R.attr.webViewStyle);
		}

		containers.webViews.put(this, new WeakReference<>(this));

	}

	public void setWebViewClient(WebViewClient webViewClient) {

		// The back-reference is set before the client is handed on, so callbacks coming through
		// the provider can reach this wrapper. A null client throws NullPointerException here,
		// before the provider is touched. A client shared between wrappers ends up pointing at the
		// last one.
		webViewClient.webView = this;
		provider.setWebViewClient(webViewClient);
	}

	public void setWebChromeClient(WebChromeClient webChromeClient) {
		// Same ordering as setWebViewClient: the back-reference is set first, and a null client
		// fails before reaching the provider.
		webChromeClient.webView = this;
		provider.setWebChromeClient(webChromeClient);
	}

	public final void onPause() {
		provider.onPause();
	}

	public final void onResume() {
		provider.onResume();
	}

	public final void loadUrl(String url) {
		provider.loadUrl(url);
	}

	public final void loadUrlAlternate(String url) {
		provider.loadUrl(url);
	}

	public final void reload() {

		provider.reload();
	}

	public final void clearFormData() {
		provider.clearFormData();
	}

	public final void setInitialScale(int scale) {
		provider.setInitialScale(scale);
	}

	public final String[] getHttpAuthUsernamePassword(String host, String realm) {
		return provider.getHttpAuthUsernamePassword(host, realm);
	}

	public final void resumeTimers() {
		provider.resumeTimers();
	}

	public final void pauseTimers() {
		provider.pauseTimers();
	}

	public void destroy() {

		provider.destroy();
	}

	public final ViewGroup getViewGroup() {
		return provider.getViewGroup();
	}

	public final WebSettings getSettings() {
		return provider.getSettings();
	}

	public final void saveState(Bundle outState) {
		provider.saveState(outState);
	}

	public final boolean restoreState(Bundle inState) {

		return provider.restoreState(inState);
	}

	public final void enableScrollbarFading() {
		// Unlike most forwarders here, this checks the provider for null and does nothing if it is
		// absent.
		if (provider != null) {
			provider.setScrollbarFadingEnabled(true);
		}
	}

	public final void requestFocusNodeHref(Message message) {
		provider.requestFocusNodeHref(message);
	}

	public final String getTouchIconUrl() {
		return provider.getTouchIconUrl();
	}

	public final float getScale() {

		return provider.getScale();
	}

	public final void setHttpAuthUsernamePassword(String host, String realm,
			String username, String password) {
		provider.setHttpAuthUsernamePassword(host, realm, username, password);

	}

	public final SslCertificate getCertificate() {
		return provider.getCertificate();
	}

	public final void freeMemory() {
		provider.freeMemory();
	}

	public final void disableTrackballArrowKeys() {
		if (provider != null) {
			provider.setMapTrackballToArrowKeys(false);
		}
	}

	public final boolean requestFocus() {

		return provider.requestFocus();
	}

	public final void showFindDialog() {
		provider.showFindDialog(null, true);
	}

	public final String getUrl() {
		return provider.getUrl();
	}

	public final String getOriginalUrl() {
		return provider.getOriginalUrl();
	}

	/**
	 * Held only by the wrapper and never passed to the provider.
	 */
	private String tag;

	public final String getTag() {
		return tag;
	}

	public final void setTag(String value) {
		this.tag = value;
	}

	public final String getTitle() {

		return provider.getTitle();
	}

	public final void clearPictureListener() {
		provider.setPictureListener(null);
	}

	public final void setOnCreateContextMenuListener(
			View.OnCreateContextMenuListener browserActivity) {

		provider.setOnCreateContextMenuListener(browserActivity);
	}

	public final void draw(Canvas canvas) {
		provider.draw(canvas);
	}

	public final boolean canGoBack() {
		return provider.canGoBack();
	}

	public final boolean canGoForward() {
		return provider.canGoForward();
	}

	public final void goBack() {

		provider.goBack();
	}

	public final void goForward() {
		provider.goForward();
	}

	public final void setDownloadListener(DownloadListener downloadListener) {
		provider.setDownloadListener(downloadListener);

	}

	public final WebBackForwardList getBackForwardList() {
		return provider.copyBackForwardList();
	}

	public final void stopLoading() {

		provider.stopLoading();
	}

	public final void zoomIn() {
		provider.zoomIn();
	}

	public final void zoomOut() {
		provider.zoomOut();
	}

	public final void pageUp() {
		provider.pageUp(false);
	}

	public final void pageDown() {
		provider.pageDown(false);
	}

	public final void setNetworkAvailable(boolean networkUp) {
		provider.setNetworkAvailable(networkUp);
	}

	public final void pauseXWalkEngine() {
		// Calls the static pauseEngine on the class rather than on this provider, and only when
		// this wrapper's engine is WebViewXWalk; with WebViewWebkit nothing happens.
		if (provider != null && provider instanceof WebViewXWalk) {
			WebViewXWalk.pauseEngine();
		}
	}

	public final void resumeXWalkEngine() {
		// Mirrors pauseXWalkEngine, calling the static resumeEngine under the same engine check.
		if (provider != null && provider instanceof WebViewXWalk) {
			WebViewXWalk.resumeEngine();
		}
	}

	public final void clearHistory() {
		provider.clearHistory();
	}

	public final boolean hasFocusable() {
		return provider.hasFocusable();
	}

	public final void invalidate() {
		provider.invalidate();
	}

	public final void setOnTouchListener(WebViewTouchListener onTouchListener) {

		provider.setOnTouchListener(onTouchListener);
	}

	public final void clearCache() {

		provider.clearCache(true);
	}

	/**
	 * Package-private, so lookups by view group stay inside this package.
	 */
	static WebViewContainer getContainer() {
		return containers;
	}

	public void drawContent(Canvas canvas) {
		provider.drawContent(canvas);
	}

	public final boolean postTask(WebViewTask runnable) {
		// Returns whatever provider.post reports, unchanged.
		return provider.post(runnable);
	}

	public final void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		provider.setLayoutParams(layoutParams);
	}

	public final void setScrollBarOutsideOverlay() {
		provider.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	public final void useSoftwareLayer() {
		provider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public final void setContainerVisibility(int visibility) {
		// Calls getViewGroup twice. When the provider has no group, the visibility is left
		// unchanged instead of throwing.
		if (provider.getViewGroup() != null) {
			provider.getViewGroup().setVisibility(visibility);
		}
	}

	/**
	 * Describes a hit result as a numeric type plus one extra string.
	 */
	public interface HitTestResult {
		String getExtra();

		int getType();
	}

}
