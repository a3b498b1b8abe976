/*
 * Default callbacks for page events that either do nothing or give a neutral answer, meant to be
 * overridden. Only the storage, console and file chooser defaults act on what they are passed:
 * they answer the quota updater or the file callback so the caller is not left waiting.
 */
package com.telteno.ms.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

public class WebChromeClient {
	WebView webView;
	
    public interface CustomViewCallback {
        void onViewHidden();
    }
    
    public void onProgressChanged(WebView view, int newProgress) {}
    
    public void onTitleReceived(String title){}
    
    public void onIconReceived(WebView view, Bitmap icon){}
    
    public void onHistoryUpdated(WebView view, String url, boolean isReload) {}
    
    public void onShowCustomView(View view, CustomViewCallback callback) {}
    
    public void onShowCustomViewWithOrientation(View view, int requestedOrientation, CustomViewCallback callback) {}
    
    public void onHideCustomView() {}
    
    /**
     * Returning false tells the caller that no new window was created.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {return false;}
    
    public void onCloseWindow() {}
    
    public void onRequestFocus() {}
    
    public void onQuotaExceeded(long quota, long estimatedSize, long currentSize, android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
        // Answers with the current quota, not the estimated size, so storage does not grow.
        quotaUpdater.updateQuota(quota);
    }

    public void onAppCacheLimitReached(long requiredStorage, long quota, android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
        // Grants zero app cache space whenever the limit is reached.
        quotaUpdater.updateQuota(0L);
    }
    
    public void onGeolocationPromptRequested(String origin, GeolocationPermissions.Callback callback) {}

    public void onGeolocationPromptHidden() {}
    
    /**
     * Reads the message, line and source but discards them, and returning false leaves the message
     * to default handling.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    	consoleMessage.message();
    	consoleMessage.lineNumber();
    	consoleMessage.sourceId();
    	return false;
    }
    
    public Bitmap getDefaultVideoPoster() {return null;}
    
    public View getVideoLoadingProgressView() {return null;}
    
    public void onShowFileChooser(ValueCallback<String[]> uriCallback) {}
    
    public void openFileChooser(ValueCallback<Uri> uriCallback, String mimeType) {
        // Completes the chooser with null, meaning no file was picked.
        uriCallback.onReceiveValue(null);
    }
}
