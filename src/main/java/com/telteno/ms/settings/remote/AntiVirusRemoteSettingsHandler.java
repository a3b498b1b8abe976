/*
 * Applies a remote anti-virus configuration made of six integer items: the feature switch, the
 * tracking flag, the scheduled-scan switch, the scan frequency, the week day and the time of day.
 * The constructor gives each path its allowed range and the settings keys it is tied to.
 * applySettings visits the items in a fixed order, writes each value that differs and accumulates
 * whether anything changed. A separate scheduleUpdated flag tracks whether the switch or any
 * schedule field moved. Only when it is set is the scan receiver enabled or disabled at the end,
 * using the feature state worked out from the first item.
 */
package com.telteno.ms.settings.remote;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.RemoteAppSettingItem;

import app.core.DateTimeUtils;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.ReceiverLogger;

public class AntiVirusRemoteSettingsHandler extends FeatureRemoteSettingHandler {
    private final String rtpnPath = "/RTPN";
    private final String scheduledPath = "/Scheduled";
    private final String frequencyPath = "/Scheduled/Frequency";
    private final String weekDayPath = "/Scheduled/WeekDay";
    private final String timePath = "/Scheduled/Time";
    private final int minFrequency = 1;
    private final int maxWeekDay = 7;
    private final int minTime = 0;
    private final int maxTime = 1439;

    public AntiVirusRemoteSettingsHandler() {
        // The switch has the range 0 to 1 and is tied to two keys, scan-on-install and
        // scan-on-mount.
        this.itemsByPath.put("/Value", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(0, 1, new ApplicationSettings.Key[] { ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION, ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED }));

        this.itemsByPath.put("/RTPN", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(0, 1, new ApplicationSettings.Key[] { ApplicationSettings.Key.TRACKING_ALLOWED }));

        this.itemsByPath.put("/Scheduled", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(0, 1, new ApplicationSettings.Key[] { ApplicationSettings.Key.SCHEDULED_SCAN }));

        this.itemsByPath.put("/Scheduled/Frequency", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(1, 3, new ApplicationSettings.Key[] { ApplicationSettings.Key.SCAN_FREQUENCY }));

        this.itemsByPath.put("/Scheduled/WeekDay", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(1, 7, new ApplicationSettings.Key[] { ApplicationSettings.Key.SCAN_DAY }));

        // The time is in minutes of the day: 0 is midnight and 1439 is 23 * 60 + 59, the last
        // minute.
        this.itemsByPath.put("/Scheduled/Time", new RemoteAppSettingItem.RemoteAppSettingIntegerItem(0, 1439, new ApplicationSettings.Key[] { ApplicationSettings.Key.SCAN_TIME }));
    }

    @Override
    public final boolean applySettings() {
        boolean result = false;
        boolean scheduleUpdated = false;
        // This defaults to true, so when no /Value item exists the final receiver check depends
        // only on the stored scheduled-scan flag.
        boolean enable = true;

        ApplicationSettings settings = ApplicationSettings.getInstance();

        RemoteAppSettingItem.RemoteAppSettingIntegerItem valueItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/Value");
        if (valueItem != null) {
            if (valueItem.value != null) {
                enable = valueItem.value.intValue() == 1;
                if (FeatureType.ANTI_VIRUS.isEnabled(MobileSecurityApplication.getInstance()) != enable) {
                    // The change is posted through FeatureSettings, keyed by the feature's
                    // ordinal. It also counts as a schedule update, because the receiver state at
                    // the end depends on enable.
                    FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_VIRUS.ordinal(), enable);
                    result = true;
                    scheduleUpdated = true;
                }
            } else {
                // With no value sent, the current feature state is used, so the check at the end
                // reflects the device as it is.
                enable = FeatureType.ANTI_VIRUS.isEnabled(MobileSecurityApplication.getInstance());
            }

            // applySettings is on the left of || so it always runs.
            result = valueItem.applySettings() || result;
        }
        RemoteAppSettingItem.RemoteAppSettingIntegerItem scanItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/RTPN");
        if (scanItem != null) {
            if (scanItem.value != null) {
                boolean tracking = scanItem.value.intValue() == 1;
                Boolean isEnabled = settings.getBoolean(ApplicationSettings.Key.TRACKING_ALLOWED);
                // TRACKING_ALLOWED is written only when it differs from the requested value.
                if (isEnabled.booleanValue() != tracking) {
                    result = true;
                    settings.setBoolean(ApplicationSettings.Key.TRACKING_ALLOWED, tracking);
                }
            }

            if (scanItem.applySettings())
                result = true;
        }
        RemoteAppSettingItem.RemoteAppSettingIntegerItem scheduledItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/Scheduled");
        if (scheduledItem != null) {
            // When applyIntegerSettings reports a write, the schedule is marked updated and result
            // picks that up. Once scheduleUpdated is true from an earlier item, each later block
            // also sets result.
            if (scheduledItem.applyIntegerSettings())
                scheduleUpdated = true;
            result = scheduleUpdated || result;
            result = scheduledItem.applySettings() || result;
        }
        RemoteAppSettingItem.RemoteAppSettingIntegerItem frequencyItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/Scheduled/Frequency");
        if (frequencyItem != null) {
            if (frequencyItem.applyIntegerSettings())
                scheduleUpdated = true;
            result = scheduleUpdated || result;
            result = frequencyItem.applySettings() || result;
        }

        RemoteAppSettingItem.RemoteAppSettingIntegerItem weekDayItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/Scheduled/WeekDay");
        if (weekDayItem != null) {
            if (weekDayItem.applyIntegerSettings())
                scheduleUpdated = true;
            result = scheduleUpdated || result;
            result = weekDayItem.applySettings() || result;
        }

        RemoteAppSettingItem.RemoteAppSettingIntegerItem timeItem = (RemoteAppSettingItem.RemoteAppSettingIntegerItem) this.itemsByPath
                .get("/Scheduled/Time");
        if (timeItem != null) {
            if (timeItem.value != null) {
                // The time is given in minutes of the day
                String timeValue = DateTimeUtils
                        .formatTime(timeItem.value.intValue() / 60, timeItem.value.intValue() % 60);

                // The formatted string is compared with the stored one, so an unchanged time
                // writes nothing, and a null from formatTime is ignored.
                if (timeValue != null && !timeValue.equals(settings.getString(ApplicationSettings.Key.SCAN_TIME))) {
                    scheduleUpdated = true;
                    settings.setString(ApplicationSettings.Key.SCAN_TIME, timeValue);
                    result = true;
                }
            }

            if (timeItem.applySettings())
                result = true;
        }
        // The receiver is enabled only when scheduled scanning is stored as true and the feature
        // is on; a missing stored flag disables it.
        if (scheduleUpdated) {
            Boolean scheduledScanning = settings.getBoolean(ApplicationSettings.Key.SCHEDULED_SCAN);
            if (scheduledScanning != null && scheduledScanning.booleanValue() && enable) {
                ReceiverLogger.enable();
            } else {
                ReceiverLogger.disable();
            }
        }
        return result;
    }
}
