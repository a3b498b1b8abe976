/*
 * Supplies default page-event callbacks that callers subclass, overriding what they need.
 * WebView.setWebViewClient fills the webView field before passing the client to the engine
 * provider. Most defaults do nothing; the SSL and HTTP-auth defaults cancel the request, and form
 * resubmission sends its first message.
 */
package com.telteno.ms.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;

@SuppressLint("NewApi")
public class WebViewClient {
	/**
	 * Package-private back-reference written by WebView.setWebViewClient; it is null until then.
	 */
	WebView webView;

	public WebViewClient() {

	}

	public boolean shouldOverrideUrlLoading(WebView wv, String url) {
		return false;
	}

	public void onPageStarted(WebView wv, String url, Bitmap favicon) {

	}

	public void onPageFinished(WebView webView, String url) {

	}

	public void onLoadResource(String url) {

	}

	public WebResourceResponse shouldInterceptUrl(String location) {
		return null;
	}

	public WebResourceResponse shouldInterceptUrlWithFlag(String location,boolean src) {
		// Ignores src and defers to the one-argument hook, so a subclass that overrides only
		// shouldInterceptUrl covers both calls.
		return shouldInterceptUrl(location);
	
	}

	public void onReceivedError(WebView webView, int errorCode, String string,
			String string2) {

	}

	/**
	 * The engine passes its messages in its own order: first the one that drops the re-send, then
	 * the one that sends the form again. The default sends the first, so nothing is re-sent.
	 */
	public void onFormResubmission(WebView webView, Message resendMessage,
			Message message2) {
		resendMessage.sendToTarget();

	}

	public void doUpdateVisitedHistory(WebView webView,
			String url, boolean isf) {

	}
	
	
	public void onReceivedSslError(WebView webView,
			 SslErrorHandler sslErrorHandler, SslError sslError) {
		// By default the load is refused on any SSL error; a null handler throws
		// NullPointerException.
		sslErrorHandler.cancel();

	}
	
	
	 public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler,String host , String realm ) {
		 // By default every credential request is declined.
		 handler.cancel();
	 }

	 
	
	
	public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event)
	{
		return false;
	}
	
	public void onUnhandledKeyEvent(WebView webView, KeyEvent event)
	{
		
	}
	
	public void onReceivedLoginRequest(WebView webView, String realm,String account,String args)
	{
		
	}
}
