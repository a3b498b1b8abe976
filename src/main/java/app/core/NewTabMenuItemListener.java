/*
 * Handles a context-menu click by building a message for the host's handler and passing it to the
 * web view's requestFocusNodeHref.
 */
package app.core;

import android.os.Message;
import android.view.MenuItem;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.IWebViewProvider;

import java.util.HashMap;

/**
 * Open Link in a new tab.
 *
 * */
final class NewTabMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private ToolbarSettings host;
    private IWebViewProvider webView;

    NewTabMenuItemListener(final ToolbarSettings host, final IWebViewProvider webView) {
        super();
        this.host = host;
        this.webView = webView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("webview", webView);
        // The map carries the web view under the key webview, and arg1 holds the new-tab menu id,
        // so the handler can tell which item sent the message.
        Message msg =
                host.handler.obtainMessage(102,
                        R.id.open_newtab_context_menu_id, 0, map);
        webView.requestFocusNodeHref(msg);
        return true;
    }

}
