/*
 * Talks to the purchase server through the inherited requestWithRetry. getProducts fetches the
 * product list and rebuilds the inherited params map from it. verifyReceipt posts a purchase
 * receipt with identification data and reports only whether the request completed without an
 * exception.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductListRequest extends PurchaseServer {
    ProductListRequest(final String baseUrl, final String applicationID, final String productKey, final String uuid) {
        super(baseUrl, applicationID, productKey, uuid);
    }

    @Override
    protected final LinkedList getProducts() throws ErrorWrapperException {
        // The product request sends no body and passes secret, while the purchase requests below
        // pass null in that position.
        final JSONObject resp = requestWithRetry("product", (JSONObject) null, secret);
        // params is replaced with a new map on every call, so entries from an earlier product list
        // do not survive a refresh.
        params = new HashMap<String, HashMap<String, String>>();
        try {
            final JSONObject productListObj = resp.getJSONObject("product_list");
            productListObj.length();
            // Product ids are added to the list in the order the JSON object's keys iterate. Each
            // id maps to its three subscription fields, and optString stores an empty string for
            // any field that is absent.
            final Iterator<String> iterator = productListObj.keys();
            final LinkedList list = new LinkedList<String>();
            while (iterator.hasNext()) {
                final String productId = iterator.next();
                list.add(productId);
                final JSONObject productObj = productListObj.getJSONObject(productId);
                final HashMap paramsMap = new HashMap<String, String>();
                paramsMap.put("subscription_length", productObj.optString("subscription_length"));
                paramsMap.put("subscription_quota", productObj.optString("subscription_quota"));
                paramsMap.put("subscription_type", productObj.optString("subscription_type"));
                params.put(productId, paramsMap);
            }
            return list;
        } catch (JSONException e) {
            // A missing product_list or a non-object product entry becomes ErrorWrapperException
            // with code -2002 and the parser's message.
            throw new ErrorWrapperException(-2002, e.toString());
        }
    }

    @Override
    protected final boolean verifyReceipt(final String signedData, final String signature, final String licenseKey) {
        try {
            final JSONObject requestObj = new JSONObject();
            final JSONObject signedDataObj = new JSONObject(signedData);
            final JSONObject receiptData = new JSONObject();
            receiptData.put("receipt", signedData);
            receiptData.put("signature", signature);
            requestObj.put("purchase_data", receiptData);
            requestObj.put("product_id", signedDataObj.getString("productId"));
            // A non-null productKey takes precedence: identification is just an
            // authentication_token, and the license key and uuid are not sent.
            if (productKey != null) {
                final JSONObject tokenStr = new JSONObject();
                tokenStr.put("authentication_token", productKey);
                requestObj.put("identification", tokenStr);
                requestWithRetry("purchase", requestObj, null);
                return true;
            }
            JSONObject userAuthToken = new JSONObject();
            String deriveKeyResponse;
            // Without productKey, an explicit licenseKey is used as is; otherwise a key is derived
            // from the signed data's developerPayload. secret is added as uuid only when it is
            // non-null.
            if (licenseKey != null) {
                deriveKeyResponse = licenseKey;
            } else {
                deriveKeyResponse = Purchase.deriveLicenseKey(signedDataObj.getString("developerPayload"));
            }
            userAuthToken.put("license_key", deriveKeyResponse);
            if (secret != null) {
                userAuthToken.put("uuid", secret);
            }
            requestObj.put("identification", userAuthToken);
            requestWithRetry("purchase", requestObj, null);
            return true;
        } catch (JSONException | ErrorWrapperException e) {
            return false;
        }
    }
}
