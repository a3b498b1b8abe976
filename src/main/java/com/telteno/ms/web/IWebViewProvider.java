package com.telteno.ms.web;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.core.WebViewTouchListener;

/**
 * Engine-neutral contract of a web view. WebView forwards to one implementation per engine:
 * WebViewWebkit for the system web view, WebViewXWalk for the embedded engine.
 */
public interface IWebViewProvider {
	boolean isPrivateBrowsingEnabled();

	Bitmap getFavicon();

	int getContentWidth();

	int getContentHeight();

	int getVisibleTitleHeight();

	void setWebViewClient(WebViewClient client);

	void setWebChromeClient(WebChromeClient client);

	void onPause();

	void onResume();

	void loadUrl(String url);

	void reload();

	void clearFormData();

	void setInitialScale(int scale);

	String[] getHttpAuthUsernamePassword(String host, String realm);

	void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

	void resumeTimers();

	void pauseTimers();

	void destroy();

	ViewGroup getViewGroup();

	WebSettings getSettings();

	void saveState(Bundle outState);

	boolean restoreState(Bundle inState);

	void setScrollbarFadingEnabled(boolean enabled);

	void requestFocusNodeHref(Message message);

	String getTouchIconUrl();

	float getScale();

	SslCertificate getCertificate();

	void freeMemory();

	void setMapTrackballToArrowKeys(boolean enabled);

	boolean requestFocus();

	boolean showFindDialog(String text, boolean showIme);

	String getUrl();

	String getOriginalUrl();

	String getTitle();

	void setPictureListener(android.webkit.WebView.PictureListener listener);

	void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener);

	void draw(Canvas canvas);

	void drawContent(Canvas canvas);

	boolean canGoBack();

	boolean canGoForward();

	void goBack();

	void goForward();

	void setDownloadListener(DownloadListener listener);

	WebBackForwardList copyBackForwardList();

	void stopLoading();

	boolean zoomIn();

	boolean zoomOut();

	boolean pageUp(boolean top);

	boolean pageDown(boolean bottom);

	void setNetworkAvailable(boolean networkUp);

	void clearHistory();

	boolean hasFocusable();

	void invalidate();

	void setOnTouchListener(WebViewTouchListener listener);

	void clearCache(boolean includeDiskFiles);

	boolean post(Runnable action);

	void setLayoutParams(ViewGroup.LayoutParams params);

	void setScrollBarStyle(int style);

	void setLayerType(int layerType, Paint paint);
}
