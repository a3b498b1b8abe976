/*
 * Main-thread singleton that pauses a WebView's timers unless a pause is already recorded by the
 * user or host flag. getInstance throws on any other thread, which also means the lazy creation is
 * only ever reached from the main thread.
 */
package app.core;

import android.os.Looper;

import com.telteno.ms.web.WebView;

public final class WebViewTimersControl
{

    public static WebViewTimersControl getInstance()
    {
        if(Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("WebViewTimersControl.get() called on wrong thread");
        if(instance == null)
            instance = new WebViewTimersControl();
        return instance;
    }

    private WebViewTimersControl()
    {
    }

    final void pauseTimers(WebView webview)
    {
        // A null view, or either flag being set, makes this a no-op; this method only reads the
        // flags.
        if(!pausedByUser && !pausedByHost && webview != null)
        {
            StringBuilder stringbuilder = (new StringBuilder("Pausing webview timers, view=")).append(webview);
            webview.pauseTimers();
        }
    }

    private static WebViewTimersControl instance;
    boolean pausedByUser;
    boolean pausedByHost;
}
