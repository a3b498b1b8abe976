package com.telteno.ms.web;

/**
 * Told when the page asks for a file that the web view cannot show.
 */
public abstract class DownloadListener {
	public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
