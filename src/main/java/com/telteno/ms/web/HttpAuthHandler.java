package com.telteno.ms.web;

/**
 * Answer to a page's HTTP authentication request: the credentials, or cancel.
 */
public class HttpAuthHandler {
	private final android.webkit.HttpAuthHandler handler;

	HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
		this.handler = handler;
	}

	public void proceed(String username, String password) {
		handler.proceed(username, password);
	}

	public void cancel() {
		handler.cancel();
	}

	public boolean useHttpAuthUsernamePassword() {
		return handler.useHttpAuthUsernamePassword();
	}
}
