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
        // Cancels the SSL handler, marks the tab CANCELED and then closes it.
        this.sslHandler.cancel();
        owner.owner.setTabStatus(TabInfo.TabStatus.CANCELED);
        owner.owner.tabManager.closeTab(owner.owner);
    }
}
