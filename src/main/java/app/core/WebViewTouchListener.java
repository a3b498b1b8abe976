package app.core;

import android.view.View;

/**
 * Touch listener set on a web view through WebView.setOnTouchListener.
 */
public interface WebViewTouchListener extends View.OnTouchListener {
}
