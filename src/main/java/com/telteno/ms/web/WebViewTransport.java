/*
 * Lets an object be handed a WebView through setWebView.
 */
package com.telteno.ms.web;

public interface WebViewTransport {

    void setWebView(WebView webview);


}
