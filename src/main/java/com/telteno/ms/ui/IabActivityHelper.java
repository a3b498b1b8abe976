/*
 * Builds a JSON license payload from the stored activation id and locates the billing fragment by
 * its class-name tag.
 */
package com.telteno.ms.ui;

import com.telteno.ms.settings.FsmsUpdateInformation;

import app.core.BillingFragment;
import app.core.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IabActivityHelper {

    /**
     * Wraps the activation id as license_key in a JSON object; if building the JSON fails, the
     * bare activation id is returned instead.
     */
    static String buildLicensePayload(final MainActivity activity) {
        String licenseKey = FsmsUpdateInformation.getInstance(activity).getActivationId();
        try {
            JSONObject json = new JSONObject();
            json.put("license_key", licenseKey);
            json.toString(4);
            return json.toString();
        } catch (JSONException e) {
            // Fall back to the plain license key
        }
        return licenseKey;
    }

    static interface IIabWrapper {
        public void onSetupFinished();

        public void onUpgradeAvailable(UpgradeFragment upgradeFragment);

        public void onSetupFailed();

    }

    BillingFragment billingFragment;

    /**
     * The lookup repeats only while no fragment has been found; once one is found, the cached
     * fragment is returned without asking the manager again.
     */
    final boolean hasBillingFragment(final FragmentManager manager) {
        if (billingFragment == null) {
            billingFragment = (BillingFragment) manager.findFragmentByTag(BillingFragment.class.getSimpleName());
        }
        return billingFragment != null;
    }
}
