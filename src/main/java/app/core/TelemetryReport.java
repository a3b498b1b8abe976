/*
 * Holds one report's counters (scanned files per trigger, malware and PUA counts, and nested
 * statistics objects) and converts them to and from a JSON object tagged ul-telemetry-v3.
 * loadOrCreate reads the stored string from UltralightSettings under ULSETT_z28 and parses it with
 * fromJson. When fromJson returns null, a fresh report with a random UUID and the current time
 * takes its place. start_time is written and parsed with the same UTC pattern with milliseconds,
 * so a saved report reads back to the same instant.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Telemetry report; stored as JSON in the settings.
 */

public final class TelemetryReport {
    final UUID uuid;
    Date timestamp;

    Date startTime;
    long scannedFilesOnInstall;
    long scannedFilesOnIdle;
    long scannedFilesOnMemcardInsert;
    long scannedFilesOnApicall;
    long scannedFilesOnReboot;
    long malwareCount;
    long puaCount;
    ScanCounters scanVerdicts;
    LorspStats lorspStats;
    StatsReport scanboxStats;
    DoormanStats doormanStats;
    IntervalHistogram intervalHist;
    MaskCounters waitHist;

    public TelemetryReport(UUID uuid, Date time) {
        this.uuid = uuid;
        // Clones the date, so later changes to the caller's Date object do not move startTime.
        this.startTime = (Date)time.clone();
        // fromJson writes into these nested objects rather than replacing them, so they must exist
        // before it runs.
        this.lorspStats = new LorspStats();
        this.scanboxStats = new StatsReport();
        this.doormanStats = new DoormanStats();
        this.scanVerdicts = new ScanCounters();
        this.intervalHist = new IntervalHistogram();
        this.waitHist = new MaskCounters();
    }

    public static TelemetryReport loadOrCreate() {
        TelemetryReport report = TelemetryReport.fromJson(UltralightSettings.getInstance().getString("ULSETT_z28"));
        // Null covers every rejected record: wrong type tag, bad start_time or a missing counter.
        return report == null ? new TelemetryReport(UUID.randomUUID(), new Date()) : report;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // fromJson rejects any stored record without this exact tag.
        json.put("type", "ul-telemetry-v3");
        json.put("uuid", this.uuid.toString());
        // A new formatter per call, with the zone fixed to UTC, so the text does not depend on the
        // device's time zone.
        SimpleDateFormat strftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
        strftime.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.put("start_time", strftime.format(this.startTime));
        json.put("scanned_files_on_install", this.scannedFilesOnInstall);
        json.put("scanned_files_on_idle", this.scannedFilesOnIdle);
        json.put("scanned_files_on_memcard_insert", this.scannedFilesOnMemcardInsert);
        json.put("scanned_files_on_apicall", this.scannedFilesOnApicall);
        json.put("scanned_files_on_reboot", this.scannedFilesOnReboot);
        JSONObject infections = new JSONObject();
        infections.put("malware", this.malwareCount);
        infections.put("pua", this.puaCount);
        json.put("infections", infections);
        // The nested sections come from each statistics object's own toJson; the two idle-scan
        // histograms are wrapped together under idle_scan.
        json.put("scan_verdicts", this.scanVerdicts.toJson());
        json.put("lorsp_frs", this.lorspStats.toJson());
        json.put("scanbox", this.scanboxStats.toJson());
        json.put("doorman", this.doormanStats.toJson());
        JSONObject idle_scan = new JSONObject();
        idle_scan.put("interval_hist", this.intervalHist.toJson());
        idle_scan.put("wait_hist", this.waitHist.toJson());
        json.put("idle_scan", idle_scan);
        return json;
    }

    /**
     * Returns either a fully filled report or null, never a partly filled one.
     */
    private static TelemetryReport fromJson(String strVal) {
        JSONObject data;
        JSONTokener xt = new JSONTokener(strVal);

        try {
            data = (JSONObject) xt.nextValue();
            if (!data.getString("type").equals("ul-telemetry-v3")) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        Date time;
        SimpleDateFormat strftime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
        strftime.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String absct = data.getString("start_time");
            // A missing or unparsable start_time rejects the record as a whole.
            time = strftime.parse(absct);
        } catch (ParseException | JSONException e) {
            return null;
        }
        // A missing uuid is replaced by a random one rather than failing the load.
        UUID uuid = UUID.fromString(data.optString("uuid", UUID.randomUUID().toString()));
        TelemetryReport result;
        try {
            result = new TelemetryReport(uuid, time);
            // getLong throws on a missing key, so every key read below must be present, or the
            // catch discards the whole report.
            result.scannedFilesOnInstall = data.getLong("scanned_files_on_install");
            result.scannedFilesOnIdle = data.getLong("scanned_files_on_idle");
            result.scannedFilesOnMemcardInsert = data.getLong("scanned_files_on_memcard_insert");
            result.scannedFilesOnApicall = data.getLong("scanned_files_on_apicall");
            result.scannedFilesOnReboot = data.getLong("scanned_files_on_reboot");
            JSONObject infections = data.getJSONObject("infections");
            result.malwareCount = infections.getLong("malware");
            result.puaCount = infections.getLong("pua");

            ScanCounters verdicts = result.scanVerdicts;
            JSONObject verdictsJson = data.getJSONObject("scan_verdicts");
            verdicts.cacheClean = verdictsJson.getLong("cache_clean");
            verdicts.cache101 = verdictsJson.getLong("cache_101");
            verdicts.cacheNoDetection = verdictsJson.getLong("cache_no_detection");
            verdicts.cacheDetection = verdictsJson.getLong("cache_detection");
            verdicts.orspClean = verdictsJson.getLong("orsp_clean");
            verdicts.orsp101 = verdictsJson.getLong("orsp_101");
            verdicts.orspDetection = verdictsJson.getLong("orsp_detection");
            verdicts.scanboxDetection = verdictsJson.getLong("scanbox_detection");
            verdicts.scanboxNoDetection = verdictsJson.getLong("scanbox_no_detection");
            verdicts.scanboxTooLarge = verdictsJson.getLong("scanbox_too_large");
            verdicts.scanboxIdleSizeExceeded = verdictsJson.getLong("scanbox_idle_size_exceeded");

            LorspStats lorsp = result.lorspStats;
            JSONObject lorspJson = data.getJSONObject("lorsp_frs");
            // Keys and fields differ here: queries fills totalCount, errors fills firstTypeCount
            // and timeouts fills thirdTypeCount.
            lorsp.totalCount = lorspJson.getLong("queries");
            lorsp.bytesSent = lorspJson.getLong("tx_bytes");
            lorsp.bytesReceived = lorspJson.getLong("rx_bytes");
            lorsp.firstTypeCount = lorspJson.getLong("errors");
            lorsp.thirdTypeCount = lorspJson.getLong("timeouts");
            lorsp.rttHist.loadFromJson(lorspJson.getJSONObject("rtt_hist"));

            StatsReport scanbox = result.scanboxStats;
            JSONObject scanboxJson = data.getJSONObject("scanbox");
            QueryStats queries = scanbox.queryStats;
            queries.totalQueries = scanboxJson.getLong("total_queries");
            queries.txBytes = scanboxJson.getLong("tx_bytes");
            queries.rxBytes = scanboxJson.getLong("rx_bytes");
            queries.totalErrors = scanboxJson.getLong("total_errors");
            queries.timeouts = scanboxJson.getLong("timeouts");
            queries.skeletonQueries = scanboxJson.getLong("skeleton_queries");
            scanbox.rttHist.loadFromJson(scanboxJson.getJSONObject("rtt_hist"));
            RequestStats errorSummary = scanbox.errorStats;
            JSONObject errorsJson = scanboxJson.getJSONObject("error_summary");
            errorSummary.cancelled = errorsJson.getLong("cancelled");
            errorSummary.cantConnect = errorsJson.getLong("cant_connect");
            errorSummary.serverNotTrusted = errorsJson.getLong("server_not_trusted");
            errorSummary.noContent = errorsJson.getLong("no_content");
            errorSummary.unexpected100 = errorsJson.getLong("unexpected_100");
            errorSummary.unexpectedClose = errorsJson.getLong("unexpected_close");
            errorSummary.malformedReply = errorsJson.getLong("malformed_reply");
            errorSummary.readTimeout = errorsJson.getLong("read_timeout");
            // The key scan_returned_error fills httpErrors.
            errorSummary.httpErrors = errorsJson.getLong("scan_returned_error");
            ReturnCodeStats returnCodes = scanbox.returnCodeStats;
            JSONObject returnCodesJson = scanboxJson.getJSONObject("return_codes");
            // Return-code counters are keyed by the code written as a string, each filling the
            // field carrying the same number.
            returnCodes.count100 = returnCodesJson.getLong("100");
            returnCodes.count200 = returnCodesJson.getLong("200");
            returnCodes.count202 = returnCodesJson.getLong("202");
            returnCodes.count204 = returnCodesJson.getLong("204");
            returnCodes.count399 = returnCodesJson.getLong("399");
            returnCodes.count400 = returnCodesJson.getLong("400");
            returnCodes.count401 = returnCodesJson.getLong("401");
            returnCodes.count408 = returnCodesJson.getLong("408");
            returnCodes.count413 = returnCodesJson.getLong("413");
            returnCodes.count429 = returnCodesJson.getLong("429");
            returnCodes.count503 = returnCodesJson.getLong("503");
            returnCodes.count5xx = returnCodesJson.getLong("5xx");
            returnCodes.countUnknown = returnCodesJson.getLong("unknown");

            DoormanStats doorman = result.doormanStats;
            JSONObject doormanJson = data.getJSONObject("doorman");
            doorman.requestCount = doormanJson.getLong("queries");
            // The doorman timeouts key fills retryCount.
            doorman.retryCount = doormanJson.getLong("timeouts");
            doorman.errorCount = doormanJson.getLong("errors");
            JSONObject doormanCodes = doormanJson.getJSONObject("return_codes");
            doorman.status200Count = doormanCodes.getLong("200");
            doorman.status400Count = doormanCodes.getLong("400");
            doorman.status401Count = doormanCodes.getLong("401");
            doorman.status403Count = doormanCodes.getLong("403");
            doorman.status429Count = doormanCodes.getLong("429");
            doorman.status5xxCount = doormanCodes.getLong("5xx");
            doorman.statusOtherCount = doormanCodes.getLong("other");
            JSONObject doormanExceptions = doormanJson.getJSONObject("query_exceptions");
            doorman.socketTimeoutExceptions = doormanExceptions.getLong("socket_timeout_exceptions");
            doorman.socketExceptions = doormanExceptions.getLong("socket_exceptions");
            doorman.endOfFileExceptions = doormanExceptions.getLong("end_of_file_exceptions");
            doorman.keyManagementExceptions = doormanExceptions.getLong("key_management_exceptions");
            doorman.noSuchAlgorithmExceptions = doormanExceptions.getLong("no_such_algorithm_exceptions");
            doorman.certificateExceptions = doormanExceptions.getLong("certificate_exceptions");

            JSONObject idle_scan = data.getJSONObject("idle_scan");
            IntervalHistogram interval = result.intervalHist;
            JSONObject intervalJson = idle_scan.getJSONObject("interval_hist");
            // Each key is the lower bound of a bucket and fills the field named for the next
            // bound: key 0 fills under28Days, key 28 fills under52Days, and key 172 fills
            // over172Days.
            interval.under28Days = intervalJson.getLong("0");
            interval.under52Days = intervalJson.getLong("28");
            interval.under76Days = intervalJson.getLong("52");
            interval.under124Days = intervalJson.getLong("76");
            interval.under172Days = intervalJson.getLong("124");
            interval.over172Days = intervalJson.getLong("172");
            MaskCounters wait = result.waitHist;
            JSONObject waitJson = idle_scan.getJSONObject("wait_hist");
            // Keys 0, 1, 2, 4, 8 and 16 each fill the mask field with the same number.
            wait.mask0Count = waitJson.getLong("0");
            wait.mask1Count = waitJson.getLong("1");
            wait.mask2Count = waitJson.getLong("2");
            wait.mask4Count = waitJson.getLong("4");
            wait.mask8Count = waitJson.getLong("8");
            wait.mask16Count = waitJson.getLong("16");
        } catch (JSONException ignore) {
            // Any missing or mistyped counter discards the report, even though earlier fields were
            // already set.
            result = null;
        }
        return result;
    }
}
