/*
 * Holds an X.509 certificate chain together with the CertificateTrust meant to check it; the
 * public constructor always passes false for trusted, so every instance built here starts
 * untrusted.
 */
package app.core;

import java.security.cert.X509Certificate;

public final class CertificateInfo {
    public final X509Certificate[] certificates;
    public final boolean trusted;
    public final CertificateTrust validator;

    public CertificateInfo(X509Certificate[] certificates, CertificateTrust validator) {
        this(certificates, false, validator);
    }

    private CertificateInfo(X509Certificate[] certificates, boolean trusted, CertificateTrust validator) {
        this.certificates = certificates;
        this.trusted = trusted;
        this.validator = validator;
    }
}
