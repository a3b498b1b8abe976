package com.telteno.ms.web;

/**
 * Decision on a page whose certificate failed: proceed loads it anyway, cancel stops it.
 */
public class SslErrorHandler {
	private final android.webkit.SslErrorHandler handler;

	SslErrorHandler(android.webkit.SslErrorHandler handler) {
		this.handler = handler;
	}

	public void proceed() {
		handler.proceed();
	}

	public void cancel() {
		handler.cancel();
	}
}
