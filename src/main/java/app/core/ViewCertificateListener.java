package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.SslErrorHandler;
import com.telteno.ms.web.WebView;

/**
 * The "view certificate" button of the security warning: shows who the certificate was issued to
 * and by, and its validity, then asks again.
 */
final class ViewCertificateListener implements DialogInterface.OnClickListener {
    private final BrowserViewClient client;
    private final WebView webView;
    private final SslErrorHandler handler;
    private final SslError error;

    ViewCertificateListener(BrowserViewClient client, WebView webView, SslErrorHandler handler, SslError error) {
        this.client = client;
        this.webView = webView;
        this.handler = handler;
        this.error = error;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SslCertificate certificate = error.getCertificate();
        StringBuilder text = new StringBuilder();
        if (certificate != null) {
            text.append(certificate.getIssuedTo().getDName()).append("\n\n")
                    .append(certificate.getIssuedBy().getDName()).append("\n\n")
                    .append(certificate.getValidNotBeforeDate()).append(" - ")
                    .append(certificate.getValidNotAfterDate());
        }
        new AlertDialog.Builder(client.tab.context)
                .setTitle(R.string.view_certificate)
                .setMessage(text.toString())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        client.onReceivedSslError(webView, handler, error);
                    }
                })
                .setOnCancelListener(new CancelListener(client, handler))
                .show();
    }
}
