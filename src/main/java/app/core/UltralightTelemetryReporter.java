/*
 * Builds one ultralight telemetry JSON record from a TelemetryReport and the UltralightSettings
 * flags, then hands it to the base class's send under the name telemetry_ultralight_android.
 * sendTelemetry writes header fields and times, client and product info, setting flags as 0 or 1,
 * scan counts, infection counts and nested stats objects, in that order. Any IOException or
 * JSONException during building or sending is printed and yields false.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class UltralightTelemetryReporter
extends TelemetryReporterBase {

    /**
     * The context is kept only to look up product info for fs_product.
     */
    public UltralightTelemetryReporter(Context context) {
        this.context = context;
    }

    public final boolean sendTelemetry(ProbeSource probeSource, TelemetryReport telemetryReport) {
        boolean sent = false;

        try
        {
            Context context = this.context;
            JSONObject json = new JSONObject();
            json.put("type", "ul-telemetry-v3");
            json.put("uuid", telemetryReport.uuid.toString());

            // A new formatter per call means no instance is shared between calls; UTC and
            // Locale.US give the same text for the same instant whatever the device zone or
            // locale, as year-month-day hours:minutes:seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // startTime is formatted without a null check, while end_time is written only when the
            // report has a timestamp.
            json.put("start_time", sdf.format(telemetryReport.startTime));

            if (telemetryReport.timestamp != null)
            {
                json.put("end_time", sdf.format(telemetryReport.timestamp));
            }

            json.put("client_os", SignatureCallback.getOsInfo());
            json.put("component", SignatureCallback.getSdkInfo());
            json.put("fs_product", SignatureCallback.getAppInfo(context));

            // Each setting is read as a boolean and written as 1 for true and 0 for false.
            UltralightSettings settings = UltralightSettings.getInstance();

            // Preferences
            JSONObject preferences = new JSONObject();
            preferences.put("allow_mobile_data", settings.getBoolean("ULSETT_a3") ? 1 : 0);
            preferences.put("on_install_scan", settings.getBoolean("ULSETT_a1") ? 1 : 0);

            // Privacy flags
            JSONObject privacyFlags = new JSONObject();
            privacyFlags.put("qos_component_telemetry", settings.getBoolean("ULSETT_a5") ? 1 : 0);
            privacyFlags.put("qos_service_telemetry", settings.getBoolean("ULSETT_a6") ? 1 : 0);
            privacyFlags.put("crash_trace", settings.getBoolean("ULSETT_a7") ? 1 : 0);
            privacyFlags.put("crash_dump", settings.getBoolean("ULSETT_a8") ? 1 : 0);
            privacyFlags.put("metadata", settings.getBoolean("ULSETT_a9") ? 1 : 0);
            privacyFlags.put("application_files", settings.getBoolean("ULSETT_a10") ? 1 : 0);
            // The privacy flags sit inside preferences, whereas test_call below goes at the top
            // level.
            preferences.put("privacy_flags", privacyFlags);
            json.put("preferences", preferences);

            json.put("test_call", settings.getBoolean("ULSETT_a4") ? 1 : 0);

            // Scan stats (direct report fields)
            json.put("scanned_files_on_install", telemetryReport.scannedFilesOnInstall);
            json.put("scanned_files_on_idle", telemetryReport.scannedFilesOnIdle);
            json.put("scanned_files_on_memcard_insert", telemetryReport.scannedFilesOnMemcardInsert);
            json.put("scanned_files_on_apicall", telemetryReport.scannedFilesOnApicall);
            json.put("scanned_files_on_reboot", telemetryReport.scannedFilesOnReboot);

            // Infections
            JSONObject infections = new JSONObject();
            // Infections are split into malware and pua counts, copied from the report as they
            // stand with no total computed here.
            infections.put("malware", telemetryReport.malwareCount);
            infections.put("pua", telemetryReport.puaCount);
            json.put("infections", infections);

            // Scan verdicts
            json.put("scan_verdicts", telemetryReport.scanVerdicts.toJson());

            // LORSP stats
            json.put("lorsp_frs", telemetryReport.lorspStats.toJson());

            // Scanbox stats
            json.put("scanbox", telemetryReport.scanboxStats.toJson());

            // Doorman stats
            json.put("doorman", telemetryReport.doormanStats.toJson());

            // Idle scan histograms
            JSONObject idleScan = new JSONObject();
            // Both idle-scan histograms are nested under a single idle_scan object.
            idleScan.put("interval_hist", telemetryReport.intervalHist.toJson());
            idleScan.put("wait_hist", telemetryReport.waitHist.toJson());
            json.put("idle_scan", idleScan);

            // The base class's return value becomes the result; an exception here or above leaves
            // sent false.
            sent = send(probeSource, json, "telemetry_ultralight_android");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e2)
        {
            e2.printStackTrace();
        }

        return sent;
    }

    private final Context context;
}
