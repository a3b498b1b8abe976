package com.telteno.ms.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.core.WebViewTouchListener;

/**
 * Provider over the system web view. The wrapper clients are fed from android.webkit clients that
 * translate each callback, handler and message into the wrapper's types.
 */
class WebViewWebkit implements IWebViewProvider {

	private final android.webkit.WebView view;
	private final WebSettingsWebkit settings;

	WebViewWebkit(Context context, AttributeSet attrs) {
		this(new android.webkit.WebView(context, attrs));
	}

	WebViewWebkit(Context context, AttributeSet attrs, int defStyle) {
		this(new android.webkit.WebView(context, attrs, defStyle));
	}

	private WebViewWebkit(android.webkit.WebView view) {
		this.view = view;
		this.settings = new WebSettingsWebkit(view);
	}

	@Override
	public boolean isPrivateBrowsingEnabled() {
		return view.isPrivateBrowsingEnabled();
	}

	@Override
	public Bitmap getFavicon() {
		return view.getFavicon();
	}

	@Override
	public int getContentWidth() {
		return Math.round(view.getWidth() / view.getScale());
	}

	@Override
	public int getContentHeight() {
		return view.getContentHeight();
	}

	@Override
	public int getVisibleTitleHeight() {
		return view.getVisibleTitleHeight();
	}

	@Override
	public void setWebViewClient(final WebViewClient client) {
		view.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
				return client.shouldOverrideUrlLoading(client.webView, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView v, WebResourceRequest request) {
				return client.shouldOverrideUrlLoading(client.webView, request.getUrl().toString());
			}

			@Override
			public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
				client.onPageStarted(client.webView, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView v, String url) {
				client.onPageFinished(client.webView, url);
			}

			@Override
			public void onLoadResource(android.webkit.WebView v, String url) {
				client.onLoadResource(url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, WebResourceRequest request) {
				return client.shouldInterceptUrlWithFlag(request.getUrl().toString(), request.isForMainFrame());
			}

			@Override
			public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
				client.onReceivedError(client.webView, errorCode, description, failingUrl);
			}

			@Override
			public void onFormResubmission(android.webkit.WebView v, Message dontResend, Message resend) {
				client.onFormResubmission(client.webView, dontResend, resend);
			}

			@Override
			public void doUpdateVisitedHistory(android.webkit.WebView v, String url, boolean isReload) {
				client.doUpdateVisitedHistory(client.webView, url, isReload);
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler handler, SslError error) {
				client.onReceivedSslError(client.webView, new SslErrorHandler(handler), error);
			}

			@Override
			public void onReceivedHttpAuthRequest(android.webkit.WebView v, android.webkit.HttpAuthHandler handler, String host, String realm) {
				client.onReceivedHttpAuthRequest(client.webView, new HttpAuthHandler(handler), host, realm);
			}

			@Override
			public boolean shouldOverrideKeyEvent(android.webkit.WebView v, KeyEvent event) {
				return client.shouldOverrideKeyEvent(client.webView, event);
			}

			@Override
			public void onUnhandledKeyEvent(android.webkit.WebView v, KeyEvent event) {
				client.onUnhandledKeyEvent(client.webView, event);
			}

			@Override
			public void onReceivedLoginRequest(android.webkit.WebView v, String realm, String account, String args) {
				client.onReceivedLoginRequest(client.webView, realm, account, args);
			}
		});
	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		view.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView v, int newProgress) {
				client.onProgressChanged(client.webView, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView v, String title) {
				client.onTitleReceived(title);
			}

			@Override
			public void onReceivedIcon(android.webkit.WebView v, Bitmap icon) {
				client.onIconReceived(client.webView, icon);
			}

			@Override
			public void onShowCustomView(View v, final CustomViewCallback callback) {
				client.onShowCustomView(v, new WebChromeClient.CustomViewCallback() {
					@Override
					public void onViewHidden() {
						callback.onCustomViewHidden();
					}
				});
			}

			@Override
			public void onHideCustomView() {
				client.onHideCustomView();
			}

			@Override
			public boolean onCreateWindow(android.webkit.WebView v, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
				// The wrapper's transport hands the system view of the chosen wrapper to the
				// system transport; sending the wrapper message sends the system one.
				Message wrapped = Message.obtain(new Handler(Looper.getMainLooper()), new Runnable() {
					@Override
					public void run() {
						resultMsg.sendToTarget();
					}
				});
				wrapped.obj = new WebViewTransport() {
					@Override
					public void setWebView(WebView webview) {
						((android.webkit.WebView.WebViewTransport) resultMsg.obj).setWebView(
								webview == null ? null : (android.webkit.WebView) webview.getViewGroup());
					}
				};
				return client.onCreateWindow(client.webView, isDialog, isUserGesture, wrapped);
			}

			@Override
			public void onCloseWindow(android.webkit.WebView window) {
				client.onCloseWindow();
			}

			@Override
			public void onRequestFocus(android.webkit.WebView v) {
				client.onRequestFocus();
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
				client.onGeolocationPromptRequested(origin, new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String o, boolean allow, boolean retain) {
						callback.invoke(o, allow, retain);
					}
				});
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				client.onGeolocationPromptHidden();
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return client.onConsoleMessage(consoleMessage);
			}

			@Override
			public Bitmap getDefaultVideoPoster() {
				return client.getDefaultVideoPoster();
			}

			@Override
			public View getVideoLoadingProgressView() {
				return client.getVideoLoadingProgressView();
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView v, final ValueCallback<android.net.Uri[]> filePathCallback, FileChooserParams params) {
				client.onShowFileChooser(new ValueCallback<String[]>() {
					@Override
					public void onReceiveValue(String[] value) {
						android.net.Uri[] uris = null;
						if (value != null) {
							uris = new android.net.Uri[value.length];
							for (int i = 0; i < value.length; i++) {
								uris[i] = android.net.Uri.parse(value[i]);
							}
						}
						filePathCallback.onReceiveValue(uris);
					}
				});
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		view.onPause();
	}

	@Override
	public void onResume() {
		view.onResume();
	}

	@Override
	public void loadUrl(String url) {
		view.loadUrl(url);
	}

	@Override
	public void reload() {
		view.reload();
	}

	@Override
	public void clearFormData() {
		view.clearFormData();
	}

	@Override
	public void setInitialScale(int scale) {
		view.setInitialScale(scale);
	}

	@Override
	public String[] getHttpAuthUsernamePassword(String host, String realm) {
		return view.getHttpAuthUsernamePassword(host, realm);
	}

	@Override
	public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
		view.setHttpAuthUsernamePassword(host, realm, username, password);
	}

	@Override
	public void resumeTimers() {
		view.resumeTimers();
	}

	@Override
	public void pauseTimers() {
		view.pauseTimers();
	}

	@Override
	public void destroy() {
		view.destroy();
	}

	@Override
	public ViewGroup getViewGroup() {
		return view;
	}

	@Override
	public WebSettings getSettings() {
		return settings;
	}

	@Override
	public void saveState(Bundle outState) {
		view.saveState(outState);
	}

	@Override
	public boolean restoreState(Bundle inState) {
		return view.restoreState(inState) != null;
	}

	@Override
	public void setScrollbarFadingEnabled(boolean enabled) {
		view.setScrollbarFadingEnabled(enabled);
	}

	@Override
	public void requestFocusNodeHref(Message message) {
		view.requestFocusNodeHref(message);
	}

	@Override
	public String getTouchIconUrl() {
		return view.getTouchIconUrl();
	}

	@Override
	public float getScale() {
		return view.getScale();
	}

	@Override
	public SslCertificate getCertificate() {
		return view.getCertificate();
	}

	@Override
	public void freeMemory() {
		view.freeMemory();
	}

	@Override
	public void setMapTrackballToArrowKeys(boolean enabled) {
		view.setMapTrackballToArrowKeys(enabled);
	}

	@Override
	public boolean requestFocus() {
		return view.requestFocus();
	}

	@Override
	public boolean showFindDialog(String text, boolean showIme) {
		return view.showFindDialog(text, showIme);
	}

	@Override
	public String getUrl() {
		return view.getUrl();
	}

	@Override
	public String getOriginalUrl() {
		return view.getOriginalUrl();
	}

	@Override
	public String getTitle() {
		return view.getTitle();
	}

	@Override
	public void setPictureListener(android.webkit.WebView.PictureListener listener) {
		view.setPictureListener(listener);
	}

	@Override
	public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
		view.setOnCreateContextMenuListener(listener);
	}

	@Override
	public void draw(Canvas canvas) {
		view.draw(canvas);
	}

	@Override
	public void drawContent(Canvas canvas) {
		view.draw(canvas);
	}

	@Override
	public boolean canGoBack() {
		return view.canGoBack();
	}

	@Override
	public boolean canGoForward() {
		return view.canGoForward();
	}

	@Override
	public void goBack() {
		view.goBack();
	}

	@Override
	public void goForward() {
		view.goForward();
	}

	@Override
	public void setDownloadListener(final DownloadListener listener) {
		view.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
			}
		});
	}

	@Override
	public WebBackForwardList copyBackForwardList() {
		return WebBackForwardList.from(view.copyBackForwardList());
	}

	@Override
	public void stopLoading() {
		view.stopLoading();
	}

	@Override
	public boolean zoomIn() {
		return view.zoomIn();
	}

	@Override
	public boolean zoomOut() {
		return view.zoomOut();
	}

	@Override
	public boolean pageUp(boolean top) {
		return view.pageUp(top);
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return view.pageDown(bottom);
	}

	@Override
	public void setNetworkAvailable(boolean networkUp) {
		view.setNetworkAvailable(networkUp);
	}

	@Override
	public void clearHistory() {
		view.clearHistory();
	}

	@Override
	public boolean hasFocusable() {
		return view.hasFocusable();
	}

	@Override
	public void invalidate() {
		view.invalidate();
	}

	@Override
	public void setOnTouchListener(WebViewTouchListener listener) {
		view.setOnTouchListener(listener);
	}

	@Override
	public void clearCache(boolean includeDiskFiles) {
		view.clearCache(includeDiskFiles);
	}

	@Override
	public boolean post(Runnable action) {
		return view.post(action);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
	}

	@Override
	public void setScrollBarStyle(int style) {
		view.setScrollBarStyle(style);
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		view.setLayerType(layerType, paint);
	}
}
