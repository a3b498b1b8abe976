package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory whose connections trust exactly the given certificates (by default those of
 * the system store).
 */
public final class CertificateTrust extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    private CertificateTrust(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /** The certificates that the system's default trust store accepts. */
    public static X509Certificate[] getSystemCertificates() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return ((X509TrustManager) tm).getAcceptedIssuers();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no X509 trust manager");
    }

    /** A factory trusting the given certificates; null or none trusts the system store. */
    public static CertificateTrust create(X509Certificate[] certificates)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        KeyStore store = null;
        if (certificates != null && certificates.length > 0) {
            store = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                store.load(null, null);
            } catch (IOException e) {
                throw new KeyStoreException(e);
            } catch (CertificateException e) {
                throw new KeyStoreException(e);
            }
            for (int i = 0; i < certificates.length; i++) {
                store.setCertificateEntry("ca" + i, certificates[i]);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return new CertificateTrust(context.getSocketFactory());
    }

    /** A factory trusting the system store's certificates. */
    public static CertificateTrust create()
            throws CertificateException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        return create(getSystemCertificates());
    }

    /** The cached factory for the current system certificates. */
    public static CertificateTrust getSocketFactory()
            throws CertificateException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        return (CertificateTrust) UsageSchedule.getSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
