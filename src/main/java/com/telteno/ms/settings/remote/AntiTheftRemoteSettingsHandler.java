/*
 * Applies a remotely pushed anti-theft configuration. The constructor registers one item per
 * setting path in the inherited itemsByPath map, and the base class's setFromNode fills those
 * items from the incoming document. applySettings then reads the items back and writes their
 * values into the anti-theft manager, the password utility, the parental-control store and the
 * application settings. It returns true when any stored state was altered, while a request that
 * cannot be honoured sets the inherited changed flag instead.
 */
package com.telteno.ms.settings.remote;

import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.settings.RemoteAppSettingItem;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettingItems;
import app.core.DeviceAdminManager;
import app.core.AppAccessManager;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.MonitorService;
import app.core.ParentalControlDb;
import app.core.ParentalControlItem;
import app.core.TimeLimitSetting;

public class AntiTheftRemoteSettingsHandler extends FeatureRemoteSettingHandler {
    private final String defaultKey = "/TrustedNumber";

    public AntiTheftRemoteSettingsHandler() {
        // These keys must match what toBasePath produces, so a node ending in "/Value" or
        // "/Editable" at the top level both land on this item.
        this.itemsByPath.put("/Value", new AntiTheftSettingItems.ValueItem());
        this.itemsByPath.put("/TrustedNumber", new AntiTheftSettingItems.TrustedNumberItem());
        this.itemsByPath.put("/EmailAddress", new RemoteAppSettingItem.EmailAddressItem());
    }

    @Override
    final boolean applySettings() {
        // result is accumulated across all three items, so one changed item makes the whole call
        // report a change.
        boolean result = false;
        AntiTheftSettingItems.ValueItem valueItem = (AntiTheftSettingItems.ValueItem) this.itemsByPath.get("/Value");
        if (valueItem != null) {
            if (valueItem.value != null) {
                // Only 1 means enable; any other non-null value, such as 0, is treated as disable.
                boolean enabled = valueItem.value.intValue() == 1;
                // Enabling requires an active device admin and a set password
                if (enabled && (!DeviceAdminManager.getInstance().isAdminActive() || !FSMSPasswordUtility.isPasswordSet())) {
                    // Enabling is refused without touching the feature; changed is set so
                    // isChanged tells the caller the request was not carried out.
                    this.changed = true;
                } else {
                    MobileSecurityApplication app = MobileSecurityApplication.getInstance();
                    // The feature is toggled only when its current state differs, so sending the
                    // same value again reports no change from this step.
                    if (FeatureType.ANTI_THEFT.isEnabled(app) != enabled) {
                        AntiTheftManager.getInstance().getRemoteCommandHandler().setEnabled(enabled);
                        AntiTheftManager.getInstance().setComponentsEnabled(enabled);
                        result = true;
                    }

                    // Turning anti-theft off also clears the password, but only when parental
                    // control is not enabled and a password exists.
                    if (!enabled && !FeatureType.PARENTAL_CONTROL.isEnabled(app) && FSMSPasswordUtility.isPasswordSet()) {
                        FSMSPasswordUtility.changePassword(null, null);
                        result = true;
                    }

                    // Enabling anti-theft switches off parental control, application control and
                    // category control, and starts MonitorService with an extra telling it to stop
                    // controlling applications.
                    if (enabled) {
                        ParentalControlDb.getInstance().setParentalControlEnabled(false);
                        FeatureSettings.getInstance().getAppControlHelper().usageTracker.setApplicationControlEnabled(false);
                        ParentalControlDb.getInstance().setCategoryControlEnabled(false);
                        AppAccessManager appControlHelper =
                                FeatureSettings.getInstance().getAppControlHelper();
                        Intent intent = new Intent(appControlHelper.application, MonitorService.class);
                        intent.putExtra("com.telteno.activitymonitor.extra.enableApplicationControlling", false);
                        appControlHelper.application.startService(intent);
                        ParentalControlItem parentalItem = new ParentalControlItem(ParentalControlDb.Setting.PARENTAL_CONTROL_ENABLED);
                        parentalItem.enabled = Boolean.valueOf(false);
                        // The item's settings list comes from its constructor; each listed setting
                        // is written with the enabled value just assigned, false.
                        if (parentalItem.settings != null && parentalItem.settings.length != 0) {
                            ParentalControlDb parentalControlDb = ParentalControlDb.getInstance();
                            if (parentalItem.enabled != null) {
                                for (ParentalControlDb.Setting setting : parentalItem.settings) {
                                    parentalControlDb.setSettingEnabled(setting, parentalItem.enabled.booleanValue());
                                }
                            }
                        }
                        new TimeLimitSetting.IntegerSetting().enabled = Boolean.valueOf(false);
                    }
                }
            }
            // This runs even when no value was sent or enabling was refused, so an editable flag
            // sent on its own is still stored.
            if (valueItem.applySettings()) {
                result = true;
            }
        }
        RemoteAppSettingItem.EmailAddressItem addressItem = (RemoteAppSettingItem.EmailAddressItem) this.itemsByPath.get("/EmailAddress");
        if (addressItem != null) {
            if (addressItem.value != null) {
                ApplicationSettings settings = ApplicationSettings.getInstance();
                String orig = settings.getString(ApplicationSettings.Key.EMAIL_ADDRESS);
                // The literal text "null" clears the stored address. Any other text that differs
                // replaces it, and an equal value is left alone.
                if ("null".equals(addressItem.value)) {
                    if (orig != null) {
                        result = settings.setString(ApplicationSettings.Key.EMAIL_ADDRESS, null);
                    }
                } else if (!addressItem.value.equals(orig)) {
                    result = settings.setString(ApplicationSettings.Key.EMAIL_ADDRESS, addressItem.value);
                }
            }
            // applySettings sits on the left of || so it runs even when result is already true.
            result = addressItem.applySettings() || result;
        }

        AntiTheftSettingItems.TrustedNumberItem trustedNumberItem = (AntiTheftSettingItems.TrustedNumberItem) this.itemsByPath.get("/TrustedNumber");
        if (trustedNumberItem != null) {
            // Both item calls sit on the left of ||, so each runs regardless of earlier results.
            result = trustedNumberItem.applyTrustedNumbers() || result;
            result = trustedNumberItem.applySettings() || result;
        }

        return result;
    }
}
