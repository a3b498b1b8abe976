/*
 * Shows the unknown Wi-Fi warning dialog once the activity has resumed, records the user's answer
 * as a tracking event, and closes the activity. On a positive or neutral answer it first opens the
 * store detail page for a package named in resources, with campaign parameters. onPostResume shows
 * the dialog, onDialogResult handles its result, and resolveDialogTag builds no dialogs because
 * this one is shown directly.
 */
package com.telteno.ms.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.UnknownWifiDialog;

import app.core.PackageHelper;

public class UnknownWifiActivity extends BaseFullScreenActivity
    implements BaseDialog.DialogResultListener {

    private static final String DIALOG_UNKNOWN_WIFI = "wifi.dialog";

    @Override
    protected void onPostResume() {

        super.onPostResume();

        // A recreated activity already has the restored dialog under this tag, so a second one is
        // only added when none is found.
        if (getSupportFragmentManager().findFragmentByTag(DIALOG_UNKNOWN_WIFI) == null) {
            final UnknownWifiDialog dialog = new UnknownWifiDialog();
            dialog.dismissedFlag = true;
            dialog.show(getSupportFragmentManager(), DIALOG_UNKNOWN_WIFI);
        }
    }

    @Override
    protected final String resolveDialogTag(final String dialogTag) {
        return null;
    }

    @Override
    public final void onDialogResult(final String dialogTag,
                                     final int result, final Bundle data) {

        // Starts as the negative action, so every button other than positive or neutral is tracked
        // as negative.
        String googleAnalyticsTrackingAction = "wifiwarning.action.negative";

        if (dialogTag.equals(DIALOG_UNKNOWN_WIFI)) {
            if (result == Dialog.BUTTON_POSITIVE || result == Dialog.BUTTON_NEUTRAL) {

                googleAnalyticsTrackingAction = "wifiwarning.action.positive";

                // Each campaign value read from resources is passed as null when it is empty, so
                // an empty resource string sends no parameter value.
                final String appPackage = getString(R.string.FREEDOME_PACKAGE_NAME);
                final String utmSource = getString(R.string.GOOGLE_ANALYTICS_PARAM_FREEDOME_UTM_SOURCE);
                final String utmMedium = getString(R.string.GOOGLE_ANALYTICS_PARAM_FREEDOME_UTM_MEDIUM);
                final String utmTerm = getString(R.string.GOOGLE_ANALYTICS_PARAM_FREEDOME_UTM_TERM);
                final String utmContent = getString(R.string.GOOGLE_ANALYTICS_PARAM_FREEDOME_UTM_CONTENT);
                final String utmCampaign = getString(R.string.GOOGLE_ANALYTICS_PARAM_FREEDOME_UTM_CAMPAIGN);

                PackageHelper.openPlayStoreDetail(
                        this,
                        appPackage,
                        TextUtils.isEmpty(utmSource) ? null : utmSource,
                        TextUtils.isEmpty(utmCampaign) ? null : utmCampaign,
                        TextUtils.isEmpty(utmMedium) ? null : utmMedium,
                        TextUtils.isEmpty(utmContent) ? null : utmContent,
                        TextUtils.isEmpty(utmTerm) ? null : utmTerm
                );
            }
            TrackingHelper.getInstance().
                    trackEvent(38, googleAnalyticsTrackingAction);
        }
        // Runs for every result and every tag, so the activity always closes after one dialog
        // answer.
        finish();
    }
}
