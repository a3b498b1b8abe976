/*
 * Bridges signature verification into the billing flow and builds JSON descriptions of the OS, the
 * SDK and the host app. onVerified turns the verification outcome into a BillingResult for the
 * stored purchase and passes it to BillingFragment.onPurchaseFinished. The static helpers each
 * build a new JSONObject and swallow JSON errors, returning whatever was filled in.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignatureCallback implements AppLog.SignatureListener {
    private BillingFragment owner;
    private Purchase sku;

    SignatureCallback(BillingFragment o, Purchase s) {
        this.owner = o;
        this.sku = s;
    }

    @Override
    public final void onVerified(boolean verified) {
        BillingResult result;
        // Failure uses code -1003, which onPurchaseFinished shows as status item 3, or as status 3
        // while paused.
        if (verified) {
            result = new BillingResult(0, "Success");
        } else {
            result = new BillingResult(-1003,
                    "Signature verification failed for sku " + sku.sku);
        }
        owner.onPurchaseFinished(result, sku);
    }

    public SignatureCallback() {}

    public static JSONObject getOsInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "Android");
            json.put("version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // ignored, partial object is returned
        }
        return json;
    }

    public static JSONObject getSdkInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "Ultralight-SDK");
            json.put("version", "1.2.231000");
        } catch (JSONException e) {
            // ignored, partial object is returned
        }
        return json;
    }

    public static JSONObject getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        String packageName = context.getPackageName();
        // Both values stay "na" when the package lookup or the charset conversion fails, and name
        // also stays "na" when applicationInfo is null.
        String version = "na";
        String name = "na";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The version name is encoded to ISO-8859-1 bytes and decoded again with the platform
            // default charset.
            version = new String(packageInfo.versionName.getBytes("ISO-8859-1"));
            if (packageInfo.applicationInfo != null) {
                name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            // keep the "na" defaults
        }
        try {
            json.put("package", packageName);
            json.put("version", version);
            json.put("name", name);
        } catch (JSONException e) {
            // ignored, partial object is returned
        }
        return json;
    }
}
