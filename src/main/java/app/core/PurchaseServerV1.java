package app.core;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase server client of type 1: it knows only the base URL, so its requests carry no
 * vendor, product key or uuid. It lists the product ids and submits receipts without an
 * identification; the server decides whether a receipt is accepted.
 */
final class PurchaseServerV1 extends PurchaseServer {
    PurchaseServerV1(final String baseUrl) {
        super(baseUrl, "", null, null);
    }

    @Override
    protected final LinkedList getProducts() throws ErrorWrapperException {
        final JSONObject resp = requestWithRetry("product", (JSONObject) null, null);
        try {
            final LinkedList list = new LinkedList<String>();
            final Iterator<String> iterator = resp.getJSONObject("product_list").keys();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
            return list;
        } catch (JSONException e) {
            throw new ErrorWrapperException(-2002, e.toString());
        }
    }

    @Override
    protected final boolean verifyReceipt(final String signedData, final String signature, final String licenseKey) {
        try {
            final JSONObject receiptData = new JSONObject();
            receiptData.put("receipt", signedData);
            receiptData.put("signature", signature);
            final JSONObject requestObj = new JSONObject();
            requestObj.put("purchase_data", receiptData);
            requestObj.put("product_id", new JSONObject(signedData).getString("productId"));
            requestWithRetry("purchase", requestObj, null);
            return true;
        } catch (JSONException | ErrorWrapperException e) {
            return false;
        }
    }
}
