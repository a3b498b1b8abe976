/*
 * Base client for a purchase backend: it sends JSON to baseUrl/vendorId/service/ over HTTPS and
 * parses the JSON reply. createServer picks the concrete subclass from a type number. Subclasses
 * implement getProducts and verifyReceipt and make their calls through requestWithRetry, which
 * wraps sendRequest and retries only on code -2005. sendRequest turns every failure into an
 * ErrorWrapperException with a negative code: -2001 for a non-200 status, -2002 for bad JSON,
 * -2005 for I/O errors or a missing status, and -2006 for URL or TLS setup errors.
 */
package app.core;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseServer {
    private String vendorId;
    protected String productKey;
    protected String secret;
    private String baseUrl;

    protected HashMap params = null;

    boolean logEnabled = true;

    protected PurchaseServer(String str_base_url, String str_vendor_id, String str_product_key, String str_secret) {
        this.baseUrl = str_base_url;
        this.vendorId = str_vendor_id;
        this.productKey = str_product_key;
        this.secret = str_secret;
    }

    /**
     * Type 1 builds PurchaseServerV1 from the base URL alone, and type 2 builds ProductListRequest
     * with all the credentials. Any other type throws RuntimeException.
     */
    public static PurchaseServer createServer(String baseUrl, int type, String vendorId, String productKey, String secret) {
        switch (type) {
            case 1:
                return new PurchaseServerV1(baseUrl);
            case 2:
                return new ProductListRequest(baseUrl, vendorId, productKey, secret);
            default:
                throw new RuntimeException("Purchase server type is not known: " + type);
        }
    }

    /**
     * Makes up to 10 attempts. Only -2005 is retried, after a 5 second pause; any other code is
     * rethrown at once, and so is a -2005 on the tenth attempt (count 9). For example, three -2005
     * failures followed by a success return that response after about 15 seconds of sleeping.
     */
    protected final JSONObject requestWithRetry(String service, JSONObject request, String pid) throws ErrorWrapperException {
        ErrorWrapperException with_retry = null;
        for (int count = 0; count < 10; count++) {
            try {
                return sendRequest(service, request, pid);
            } catch (ErrorWrapperException e) {
                with_retry = e;
                if ((with_retry.errorInfo.responseCode == -2005) && (count != 9))
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e_interrupt) {
                        // An interrupted pause skips the rest of the wait and goes straight to the
                        // next attempt.
                        continue;
                    }
                else {
                    throw with_retry;
                }
            }
        }
        // Not reached at run time, because each attempt either returns or throws; Java still needs
        // the method to end in a return or a throw.
        throw with_retry;
    }

    @SuppressLint({"TrulyRandom", "DefaultLocale"})
    private JSONObject sendRequest(String service, JSONObject request, String pid) throws ErrorWrapperException {
        JSONObject rsp_object;
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            // A uuid may only be sent with the "product" service
            Assert.assertFalse(pid != null && !service.equals("product"));

            // A non-null pid adds a uuid query, and the format always puts a slash before it. With
            // pid abc the URL is baseUrl/vendorId/product/?uuid=abc; with a null pid it is
            // baseUrl/vendorId/service/.
            final String query = (pid == null) ? "" : ("?uuid=" + pid);
            URL url = new URL(String.format("%s/%s/%s/%s", baseUrl, vendorId, service, query));
            urlConnection = (HttpURLConnection) url.openConnection();
            // Setup failures in CertificateTrust surface as the NoSuchAlgorithm, KeyManagement,
            // Certificate and KeyStore exceptions, which are all mapped to -2006 below.
            CertificateTrust socket_factory = CertificateTrust.getSocketFactory();
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(socket_factory);
            String protocol = url.getProtocol().toLowerCase();
            boolean is_https = protocol.equals("https");
            // setDoOutput is set only when there is a body to send; with it set, HttpURLConnection
            // defaults to POST instead of GET.
            if (request != null) {
                urlConnection.setDoOutput(true);
            }
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(60 * 1000); // 60 second timeout
            // A read timeout raises a SocketTimeoutException, which is an IOException and so maps
            // to the retryable -2005.
            urlConnection.setReadTimeout(60 * 1000);
            if (request != null) {
                os = urlConnection.getOutputStream();
                // The body is the JSON text encoded as UTF-8.
                os.write(request.toString().getBytes("UTF-8"));
            }
            // getResponseCode returns -1 when the reply is not valid HTTP, and that case is
            // treated as a retryable -2005.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == -1) {
                throw new ErrorWrapperException(-2005, "no valid response code, connection break or froyo keepalive bug");
            }
            is = (responseCode == HttpURLConnection.HTTP_OK) ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            // A non-200 reply is read from the error stream, so the server's error body becomes
            // the exception message.
            StringBuilder response = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Reading stops as soon as ready() reports nothing buffered, not only at end of
                // stream; readLine strips line breaks, so the lines of the body are joined
                // together.
                if (!rd.ready()) {
                    break;
                }
            }
            String rspString = response.toString();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                rsp_object = new JSONObject(rspString);
            } else {
                // Any non-200 status becomes -2001 with the raw body as the message, and
                // requestWithRetry does not retry it.
                throw new ErrorWrapperException(-2001, rspString);
            }
        } catch (MalformedURLException e) {
            throw new ErrorWrapperException(-2006, e.toString());
        } catch (IOException e) {
            // Connect, timeout and read failures all land here; -2005 is the only code that
            // requestWithRetry retries.
            throw new ErrorWrapperException(-2005, e.toString());
        } catch (JSONException e) {
            throw new ErrorWrapperException(-2002, e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new ErrorWrapperException(-2006, e.toString());
        } catch (KeyManagementException e) {
            throw new ErrorWrapperException(-2006, e.toString());
        } catch (CertificateException e) {
            throw new ErrorWrapperException(-2006, e.toString());
        } catch (KeyStoreException e) {
            throw new ErrorWrapperException(-2006, e.toString());
        } finally {
            // Both streams are closed before the disconnect. A failure to close is only printed,
            // so it never replaces the returned result or the error being thrown.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return rsp_object;
    }

    protected abstract LinkedList getProducts() throws ErrorWrapperException;

    protected abstract boolean verifyReceipt(String receipt, String date, String type);
}
