/*
 * Handles cancellation of the SSL error dialog: it cancels the pending SSL request, marks the
 * owner's tab CANCELED and closes that tab through its tab manager.
 */
package app.core;

import android.content.DialogInterface;

import com.telteno.ms.web.SslErrorHandler;

final class CancelListener implements DialogInterface.OnCancelListener {
    private SslErrorHandler sslHandler;
    private BrowserViewClient owner;

    CancelListener(BrowserViewClient o, SslErrorHandler slr) {
        this.owner = o;
        this.sslHandler = slr;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.sslHandler.cancel();
        owner.tab.setTabStatus(BrowserTab.TabStatus.CANCELED);
        owner.tab.tabManager.closeTab(owner.tab);
    }
}
