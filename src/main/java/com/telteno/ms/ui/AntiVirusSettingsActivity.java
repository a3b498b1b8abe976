/*
 * Shows and edits the anti-virus settings: the feature switch, boot scan, and the scheduled scan
 * with its frequency, weekday and time. refreshSettingsViews copies stored values from
 * ApplicationSettings into the items and hides schedule rows that do not apply. A click either
 * writes a setting at once or opens a dialog whose callback writes it and then refreshes.
 * settingsChangedByUser marks writes made from this screen, so onSettingChanged can tell them from
 * outside changes, which close the screen instead. The settings listener is attached in onResume
 * and removed in onPause.
 */
package com.telteno.ms.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.ms.settings.ApplicationSettingsNotifier;

import app.core.InfectionMonitor;
import app.core.SettingsBase;
import app.core.NotificationHelper;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.DateTimeUtils;

public class AntiVirusSettingsActivity extends BaseFullScreenActivity implements AppDialog.IDialogListener, View.OnClickListener, TimePickerDialog.OnTimeSetListener, ApplicationSettingsNotifier.OnSettingsChangedListener {
    private FsmsSettingItem antiVirusEnabledItem;
    private FsmsSettingItem bootScanItem;
    private FsmsSettingItem scheduledScanItem;
    private FsmsSettingItem frequencyItem;
    private FsmsSettingItem scheduledDayItem;
    private FsmsSettingItem scheduledTimeItem;
    /**
     * Separators 0 and 1 follow the scheduled-scan switch; the last one follows the weekday row.
     */
    private View[] separators;
    /**
     * Indexed from 0, while stored scan days start at 1.
     */
    private final String[] dayNames = DateTimeUtils.getWeekdayNames();
    private final ApplicationSettings settings;
    /**
     * Set just before this screen writes a setting and consumed by the next onSettingChanged call.
     */
    private boolean settingsChangedByUser = false;

    public AntiVirusSettingsActivity() {
        this.settings = ApplicationSettings.getInstance();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.antivirus_settings);
        antiVirusEnabledItem = (FsmsSettingItem) findViewById(R.id.antiVirusEnabled);
        bootScanItem = (FsmsSettingItem) findViewById(R.id.enableBootScan);
        scheduledScanItem = (FsmsSettingItem) findViewById(R.id.scheduledScanEnabled);
        frequencyItem = (FsmsSettingItem) findViewById(R.id.antivirus_settings_scheduled_frecuency);
        scheduledDayItem = (FsmsSettingItem) findViewById(R.id.antivirus_settings_scheduled_day);
        scheduledTimeItem = (FsmsSettingItem) findViewById(R.id.antivirus_settings_scheduled_frecuency_time);
        antiVirusEnabledItem.setOnClickListener(this);
        bootScanItem.setOnClickListener(this);
        scheduledScanItem.setOnClickListener(this);
        frequencyItem.setOnClickListener(this);
        scheduledDayItem.setOnClickListener(this);
        scheduledTimeItem.setOnClickListener(this);
        separators = new View[]{findViewById(R.id.hideableSeparator1), findViewById(R.id.hideableSeparator2), findViewById(R.id.hideableSeparator3)};
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSettingsViews();
        ApplicationSettingsNotifier.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        super.onPause();
    }

    private void refreshSettingsViews() {
        antiVirusEnabledItem.setChecked(FeatureType.ANTI_VIRUS.isEnabled(this));
        // The feature switch can be toggled only when both scan-trigger keys are editable.
        antiVirusEnabledItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.VIRUS_SCAN_UPON_INSTALLATION) && settings.isEditable((SettingsBase.SettingKey) Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED));
        boolean bootScanSetting = settings.getBoolean(Key.IS_BOOT_SCAN_ENABLED);
        bootScanItem.setChecked(bootScanSetting);
        bootScanItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.IS_BOOT_SCAN_ENABLED));
        scheduledScanItem.setChecked(settings.isScheduledScan());
        scheduledScanItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.SCHEDULED_SCAN));
        // Stored frequency 1 shows the daily label, 2 the weekly label, and any other value keeps
        // the monthly label.
        int scheduledScanFrequency = settings.getScanFrequency();
        String scheduledScanFrequencyStr = getResources().getString(R.string.MONTHLY_DESCRIPTION_LABEL);
        if (scheduledScanFrequency == 1) {
            scheduledScanFrequencyStr = getResources().getString(R.string.DAILY_RADIO_LABEL);
        } else if (scheduledScanFrequency == 2) {
            scheduledScanFrequencyStr = getResources().getString(R.string.WEEKLY_RADIO_LABEL);
        }
        frequencyItem.setDescription(scheduledScanFrequencyStr);
        frequencyItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.SCAN_FREQUENCY));
        // Stored days are 1-based, so a stored 1 reads dayNames[0]. The value must lie between 1
        // and dayNames.length, or the lookup throws.
        int dayOfWeekIdx = settings.getScanDay() - 1;
        scheduledDayItem.setDescription(dayNames[dayOfWeekIdx]);
        scheduledDayItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.SCAN_DAY));
        String scanTime = settings.getScanTime();
        scheduledTimeItem.setDescription(DateTimeUtils.formatTimeForLocale(scanTime, this));
        scheduledTimeItem.setEditable(settings.isEditable((SettingsBase.SettingKey) Key.SCAN_TIME));
        boolean scheduledScanChecked = scheduledScanItem.isChecked();
        // The day picker only applies to weekly scans
        boolean weeklyScan = scheduledScanChecked && scheduledScanFrequency == 2;
        // 0 is View.VISIBLE and 8 is View.GONE. With scheduling on and frequency 1, the frequency
        // row, time row and separators 0 and 1 show, while the weekday row and last separator are
        // gone. Turning scheduling off hides all six.
        frequencyItem.setVisibility(scheduledScanChecked ? 0 : 8);
        scheduledDayItem.setVisibility(weeklyScan ? 0 : 8);
        separators[separators.length - 1].setVisibility(weeklyScan ? 0 : 8);
        scheduledTimeItem.setVisibility(scheduledScanChecked ? 0 : 8);
        separators[0].setVisibility(scheduledScanChecked ? 0 : 8);
        separators[1].setVisibility(scheduledScanChecked ? 0 : 8);
    }

    @Override
    public void onClick(View view) {
        // When showSettingDisabledInfo returns true, the click does nothing more here.
        if (!UiHelper.showSettingDisabledInfo(this, view)) {
            String dialogTag = null;
            switch (view.getId()) {
                case R.id.antiVirusEnabled:
                    // The switch flips visually first. Turning it off asks for confirmation only
                    // when the field dialogTag (shadowed by the local) shows no dialog open, and
                    // the real change waits for that dialog. Turning it on posts the feature
                    // change right away.
                    antiVirusEnabledItem.setChecked(!antiVirusEnabledItem.isChecked());
                    if (!antiVirusEnabledItem.isChecked() && this.dialogTag == null) {
                        dialogTag = "anti.virus.disabling";
                    } else if (antiVirusEnabledItem.isChecked()) {
                        FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_VIRUS.ordinal(), true);
                    }
                    break;
                case R.id.enableBootScan:
                    bootScanItem.setChecked(!bootScanItem.isChecked());
                    // Boot scan is written at once, with no dialog.
                    settings.setBoolean(Key.IS_BOOT_SCAN_ENABLED, bootScanItem.isChecked());
                    break;
                case R.id.scheduledScanEnabled:
                    scheduledScanItem.setChecked(!scheduledScanItem.isChecked());
                    // Set before the write so the listener treats the resulting notification as
                    // this screen's own; the refresh then shows or hides the schedule rows.
                    settingsChangedByUser = true;
                    settings.setScheduledScan(scheduledScanItem.isChecked());
                    refreshSettingsViews();
                    break;
                case R.id.antivirus_settings_scheduled_frecuency:
                    dialogTag = "anti.virus.scheduled.frequency";
                    break;
                case R.id.antivirus_settings_scheduled_day:
                    dialogTag = "anti.virus.scheduled.frequency.week.day";
                    break;
                case R.id.antivirus_settings_scheduled_frecuency_time:
                    dialogTag = "anti.virus.scheduled.time.picker";
                    break;
                default:
                    break;
            }
            // The frequency, weekday and time rows only open a dialog; their values are written
            // from the dialog callbacks.
            if (dialogTag != null) {
                openDialog(dialogTag, false);
            }
        }
    }

    @Override
    public final void onButtonResult(final int buttonResult, String dialogTag) {
        super.onButtonResult(buttonResult, dialogTag);
        // Button 2 from any dialog counts as a user change.
        if (buttonResult == 2) {
            settingsChangedByUser = true;
        }
        if ("anti.virus.disabling".equals(dialogTag)) {
            // On confirmation, the notifier's infection and suspicious counts are zeroed,
            // notification -5 is cancelled, the feature is posted as off and the screen closes.
            // Any other button refreshes instead, which returns the switch flipped in onClick to
            // the stored state.
            if (buttonResult == 2) {
                InfectionMonitor infectionNotifier = FeatureSettings.getInstance().notifier;
                infectionNotifier.infectionCount = 0;
                infectionNotifier.suspiciousCount = 0;
                new NotificationHelper(MobileSecurityApplication.getInstance()).notificationManager.cancel(-5);
                FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_VIRUS.ordinal(), false);
                finish();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AntiVirusSettingsActivity.this.refreshSettingsViews();
                }
            });
        }
    }

    @Override
    public final void onOtherButton(int buttonResult, String dialogTag) {
        super.onOtherButton(buttonResult, dialogTag);
        // buttonResult is the 0-based choice and stored values are 1-based. Choosing index 1
        // stores frequency 2, which refreshSettingsViews shows as weekly with the weekday row
        // visible.
        if ("anti.virus.scheduled.frequency".equals(dialogTag)) {
            settingsChangedByUser = true;
            settings.setScanFrequency(buttonResult + 1);
        } else if ("anti.virus.scheduled.frequency.week.day".equals(dialogTag)) {
            settingsChangedByUser = true;
            settings.setScanDay(buttonResult + 1);
        }
        // The dialog closes in every case, including for unrelated tags.
        closeDialog();
        refreshSettingsViews();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        settingsChangedByUser = true;
        // The picked time is formatted by DateTimeUtils for storage, and the refresh shows it in
        // the locale's format.
        settings.setScanTime(DateTimeUtils.formatTime(hours, minutes));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AntiVirusSettingsActivity.this.refreshSettingsViews();
            }
        });
    }

    @Override
    protected final String resolveDialogTag(String dialogTag) {
        if ("anti.virus.disabling".equals(dialogTag)) {
            Bundle args = new Bundle();
            // param1 carries the feature-name string resource for the confirmation text.
            args.putInt("param1", R.string.FEATURE_ANTI_VIRUS);
            return AppDialog.showTypeThreeDialog(200, args, "anti.virus.disabling", this, this);
        } else if ("anti.virus.scheduled.frequency".equals(dialogTag)) {
            return AppDialog.showTypeFourDialog(304, null, "anti.virus.scheduled.frequency", this, this);
        } else {
            if ("anti.virus.scheduled.frequency.week.day".equals(dialogTag)) {
                return AppDialog.showTypeFourDialog(305, null, "anti.virus.scheduled.frequency.week.day", this, this);
            }
            if ("anti.virus.scheduled.time.picker".equals(dialogTag)) {
                // The picker opens on the stored time, passed as param1 (hour) and param2
                // (minute).
                Time time = DateTimeUtils.parseTime(settings.getScanTime());
                Bundle args = new Bundle();
                args.putInt("param1", time.hour);
                args.putInt("param2", time.minute);
                return AppDialog.showTypeNineDialog(args, "anti.virus.scheduled.time.picker", this, this, this);
            }
            return null;
        }
    }

    @Override
    public final void onSettingChanged(Key key) {
        // Changes to the scan-trigger keys always close the screen. A schedule key change closes
        // it only when this screen did not just write one. The flag is cleared afterwards, so only
        // the first notification after a user write counts as this screen's own.
        if (key == Key.VIRUS_SCAN_UPON_INSTALLATION || key == Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED) {
            finish();
        } else if (!settingsChangedByUser && (key == Key.SCHEDULED_SCAN || key == Key.SCAN_FREQUENCY || key == Key.SCAN_DAY || key == Key.SCAN_TIME)) {
            finish();
        }
        if (settingsChangedByUser) {
            settingsChangedByUser = false;
        }
    }
}
