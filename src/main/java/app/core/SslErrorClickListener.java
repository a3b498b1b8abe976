package app.core;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.telteno.ms.web.SslErrorHandler;

final class SslErrorClickListener implements DialogInterface.OnClickListener {
    private BrowserViewClient host;
    private SslErrorHandler handler;
    private SslError error;
    
    SslErrorClickListener(BrowserViewClient host, SslErrorHandler handler, SslError error) {
        this.host = host;
        this.handler = handler;
        this.error = error;
    }
    
    /**
     * Lets the load continue despite the SSL error and records the error's warning flags on the
     * host's tab.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.proceed();
        host.tab.addWarningFlags(error);
    }

}
