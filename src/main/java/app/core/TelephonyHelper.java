/*
 * Groups telephony and TLS helpers. The constructor fetches the TelephonyManager and tries to
 * reach its hidden ITelephony through reflection, and endCall ends the current call through the
 * telecom service. Two static helpers need no instance state: one turns a base64 certificate body
 * into an X509Certificate, the other checks a hostname against an SSL session.
 */
package app.core;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public final class TelephonyHelper {
    private TelephonyManager telephonyManager = null;
    private MobileSecurityApplication application = null;
    private ITelephony telephony = null;

    public TelephonyHelper(MobileSecurityApplication app) {
        application = app;
        telephonyManager = (TelephonyManager) 
                application.getSystemService(Context.TELEPHONY_SERVICE);
        
        // getITelephony is not public, so it is found with getDeclaredMethod and made accessible;
        // any failure leaves telephony null.
        try {
            Class classTelephonyManager = Class.forName(telephonyManager
                    .getClass().getName());
            Method method = classTelephonyManager
                    .getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephony = (ITelephony) method.invoke(telephonyManager);

        } catch (Exception e) {
            e.getMessage();
        }
    }
    
    public final boolean endCall() {
        // ITelephony no longer ends calls; the telecom service does (ANSWER_PHONE_CALLS).
        android.telecom.TelecomManager telecom =
                (android.telecom.TelecomManager) application.getSystemService(Context.TELECOM_SERVICE);
        try {
            // Returns false when there is no telecom service, when endCall reports that nothing
            // was ended, or when a SecurityException signals the missing permission.
            return telecom != null && telecom.endCall();
        } catch (SecurityException se) {
            se.getMessage();
        }
        return false;
    }

    public TelephonyHelper() {}
    
    public static X509Certificate parseCertificate(String certificate)
            throws CertificateException {
        StringBuilder builder = new StringBuilder();

        // not present as constant in java.security.cert.Certificate
        builder.append("-----BEGIN CERTIFICATE-----");
        builder.append("\r\n");

        int length = certificate.length();
        // Splits the base64 text into 64-character lines as PEM expects; a 150-character input
        // gives the ranges 0-64, 64-128 and 128-150, the last one cut short by clamping next to
        // length.
        for (int n = 0; n < length; n += 64) {
            int next = n + 64;

            if (next > length) {
                next = length;
            }

            builder.append(certificate.substring(n, next));
            builder.append("\r\n");
        }

        // not present as constant in java.security.cert.Certificate
        builder.append("-----END CERTIFICATE-----");

        ByteArrayInputStream stream
                = new ByteArrayInputStream(builder.toString().getBytes());

        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // The factory throws CertificateException for text that does not decode to a certificate.
        return (X509Certificate) factory.generateCertificate(stream);
    }

    public static void verifyHostname(String hostname, SSLSession session)
            throws SSLHandshakeException {
        // StrictHostnameVerifier rejects names that do not match the session's peer certificate
        // and lets a wildcard cover only one label; a mismatch is thrown as a handshake failure.
        if (!new StrictHostnameVerifier().verify(hostname, session)) {
            throw new SSLHandshakeException("hostname verification failed");
        }
    }
}
