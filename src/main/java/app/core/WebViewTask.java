package app.core;

/**
 * A piece of work run on a web view's UI thread through WebView.postTask.
 */
public interface WebViewTask extends Runnable {
}
