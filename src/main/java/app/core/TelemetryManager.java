/*
 * Keeps a running TelemetryReport of scan, network and timing counters while the "ULSETT_a5"
 * setting is on, and saves it as JSON under "ULSETT_z28" after each change. The record methods add
 * to the in-memory report. takeSnapshot hands that report out and starts a fresh one, and
 * commitSnapshot must follow, either dropping the handed-out counters or folding the loaded ones
 * back in. While a snapshot is pending, counting goes on but saving stops. Turning the setting off
 * discards the report and blanks the stored JSON, and turning it on loads it again. Every method
 * that touches the report is synchronized on the one instance.
 */
package app.core;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;

public final class TelemetryManager implements UltralightSettings.SettingListener {

    private static TelemetryManager instance;

    private final Context context;

    /**
     * The report being filled. It is null while telemetry is off, and replaced by a new one each
     * time takeSnapshot hands the old one out.
     */
    private TelemetryReport stats;

    private boolean enabled;
    /**
     * Set from takeSnapshot until commitSnapshot. While it is set, the record methods count but
     * skip saving, and takeSnapshot returns null.
     */
    private boolean snapshotPending = false;

    private TelemetryManager(Context ctx) {
        UltralightSettings settings = UltralightSettings.getInstance();
        // Registers for changes to the enable setting before reading its current value, so later
        // toggles reach onSettingChanged.
        settings.addListener("ULSETT_a5", this);
        this.enabled = settings.getBoolean("ULSETT_a5");

        this.context = ctx;
        // This file is removed every time the singleton is built, whether telemetry is on or off;
        // the counters are kept in the settings store.
        this.context.deleteFile("ultralight_telemetry.dat");

        if (this.enabled) {
            // Only an enabled manager loads a report. When it is off, stats stays null and every
            // record method returns before touching it.
            this.stats = TelemetryReport.loadOrCreate();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized TelemetryManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TelemetryManager(ctx);
        }
        return instance;
    }

    /**
     * Adds one scan's figures to the running report. trigger, result and level are 1-based, and
     * level is 0 when no verdict was reached; a value past the end of a map throws
     * ArrayIndexOutOfBoundsException. A mapped value with no case adds nothing.
     */
    public synchronized void recordEvent(ScanStats scanData) {
        if (!this.enabled) {
            return;
        }

        TelemetryReport report = this.stats;

        // The mapped trigger value picks one of five per-trigger file counters. For example, a
        // mapped value of 2 adds one to scannedFilesOnIdle, and a value outside 1 to 5 adds
        // nothing.
        switch (EnumOrdinalMaps.sortOrdinals[scanData.trigger - 1]) {
            case 1:
                report.scannedFilesOnApicall++;
                break;
            case 2:
                report.scannedFilesOnIdle++;
                break;
            case 3:
                report.scannedFilesOnMemcardInsert++;
                break;
            case 4:
                report.scannedFilesOnInstall++;
                break;
            case 5:
                report.scannedFilesOnReboot++;
                break;
        }

        // Only mapped results 1 and 2 count, as malware and PUA; any other result leaves both
        // counters unchanged.
        switch (EnumOrdinalMaps.resultOrdinals[scanData.result - 1]) {
            case 1:
                report.malwareCount++;
                break;
            case 2:
                report.puaCount++;
                break;
        }

        // Request statistics are optional. When present, each total is added and the collected
        // values are appended, so the list grows with every event recorded into this report.
        if (scanData.requestStats != null) {
            RequestStats2 rs = scanData.requestStats;
            LorspStats perRequest = report.lorspStats;
            perRequest.totalCount += rs.totalCount;
            perRequest.bytesReceived += rs.bytesReceived;
            perRequest.bytesSent += rs.bytesSent;
            perRequest.firstTypeCount += rs.firstTypeCount;
            perRequest.thirdTypeCount += rs.thirdTypeCount;
            perRequest.collectedValues.addAll(rs.collectedValues);
        }

        if (scanData.mergedStats != null) {
            MergedStats sbStats = scanData.mergedStats;
            StatsReport taggedReport = report.scanboxStats;

            QueryStats query = taggedReport.queryStats;
            query.totalQueries += sbStats.totalCount;
            query.txBytes += sbStats.bytesSent;
            query.rxBytes += sbStats.bytesReceived;
            query.totalErrors += sbStats.thirdTypeCount;
            query.timeouts += sbStats.firstTypeCount;
            query.skeletonQueries += sbStats.mergeCount;
            query.errorSummary.addResults(sbStats);

            taggedReport.rttHist.addMeasurements(sbStats.collectedValues);
            taggedReport.errorStats.addResults(sbStats);

            ReturnCodeStats codeStats = taggedReport.returnCodeStats;
            // Each merged value is a return code unboxed to int, so a null entry would throw
            // NullPointerException. -1 is skipped, the eleven listed codes have their own
            // counters, other 5xx codes share count5xx, and the rest go to countUnknown. For
            // example, 503 goes to count503, 502 to count5xx and 404 to countUnknown.
            Iterator iterator = sbStats.mergedValues.iterator();
            while (iterator.hasNext()) {
                int code = (Integer) iterator.next();
                switch (code) {
                    case -1:
                        break;
                    case 100:
                        codeStats.count100++;
                        break;
                    case 200:
                        codeStats.count200++;
                        break;
                    case 202:
                        codeStats.count202++;
                        break;
                    case 204:
                        codeStats.count204++;
                        break;
                    case 399:
                        codeStats.count399++;
                        break;
                    case 400:
                        codeStats.count400++;
                        break;
                    case 401:
                        codeStats.count401++;
                        break;
                    case 408:
                        codeStats.count408++;
                        break;
                    case 413:
                        codeStats.count413++;
                        break;
                    case 429:
                        codeStats.count429++;
                        break;
                    case 503:
                        codeStats.count503++;
                        break;
                    default:
                        if (code >= 500 && code <= 599) {
                            codeStats.count5xx++;
                        } else {
                            codeStats.countUnknown++;
                        }
                        break;
                }
            }
        }

        if (scanData.connectionStats != null) {
            ConnectionStats sample = scanData.connectionStats;
            DoormanStats httpStats = report.doormanStats;

            httpStats.requestCount += sample.requests;
            httpStats.bytesSent += sample.bytesSent;
            httpStats.bytesReceived += sample.bytesReceived;
            httpStats.totalMillis += sample.latency;
            httpStats.errorCount += sample.failures;

            // Status codes are tallied the same way with a shorter list. 200, 400, 401, 403 and
            // 429 are counted singly, -1 is skipped, other 5xx codes share status5xxCount, and
            // anything else, such as 304, goes to statusOtherCount.
            Iterator iterator = sample.statusCodes.iterator();
            while (iterator.hasNext()) {
                int status = (Integer) iterator.next();
                switch (status) {
                    case -1:
                        break;
                    case 200:
                        httpStats.status200Count++;
                        break;
                    case 400:
                        httpStats.status400Count++;
                        break;
                    case 401:
                        httpStats.status401Count++;
                        break;
                    case 403:
                        httpStats.status403Count++;
                        break;
                    case 429:
                        httpStats.status429Count++;
                        break;
                    default:
                        // & evaluates both comparisons, which gives the same result as && here.
                        if ((status >= 500) & (status <= 599)) {
                            httpStats.status5xxCount++;
                        } else {
                            httpStats.statusOtherCount++;
                        }
                        break;
                }
            }
        }

        ScanCounters cacheStats = report.scanVerdicts;

        // A scan that reached no verdict (level 0) adds to no counter.
        switch (scanData.level == 0 ? 0 : IndexMap.indexes[scanData.level - 1]) {
            case 1:
                cacheStats.cacheClean++;
                break;
            case 2:
                cacheStats.cache101++;
                break;
            case 3:
                cacheStats.cacheNoDetection++;
                break;
            case 4:
                cacheStats.cacheDetection++;
                break;
            case 5:
                cacheStats.orspClean++;
                break;
            case 6:
                cacheStats.orsp101++;
                break;
            case 7:
                cacheStats.orspDetection++;
                break;
            case 8:
                cacheStats.scanboxDetection++;
                break;
            case 9:
                cacheStats.scanboxNoDetection++;
                break;
            case 10:
                cacheStats.scanboxTooLarge++;
                break;
            case 11:
                cacheStats.scanboxIdleSizeExceeded++;
                break;
        }

        // After each event the report is saved as JSON indented by four spaces, unless a snapshot
        // is pending. A JSONException is only printed, which leaves the previously stored text in
        // place.
        if (!this.snapshotPending) {
            TelemetryReport toSave = this.stats;
            UltralightSettings settings = UltralightSettings.getInstance();
            try {
                String serialized = toSave.toJson().toString(4);
                settings.setString("ULSETT_z28", serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buckets a length in milliseconds by hour thresholds of 28, 52, 76, 124 and 172 hours
     * (100800000 ms is 28 × 3600000). For example, 200000000 ms is not below 187200000 but is
     * below 273600000, so under76Days grows. Negative values land in the first bucket.
     */
    public synchronized void recordSessionLength(long intervalMillis) {
        if (!this.enabled) {
            return;
        }

        IntervalHistogram hist = this.stats.intervalHist;

        if (intervalMillis < 100800000) {
            hist.under28Days++;
        } else if (intervalMillis < 187200000) {
            hist.under52Days++;
        } else if (intervalMillis < 273600000) {
            hist.under76Days++;
        } else if (intervalMillis < 446400000) {
            hist.under124Days++;
        } else if (intervalMillis < 619200000) {
            hist.under172Days++;
        } else {
            hist.over172Days++;
        }

        // Saving follows the same pending-snapshot rule as recordEvent.
        if (!this.snapshotPending) {
            TelemetryReport toSave = this.stats;
            UltralightSettings settings = UltralightSettings.getInstance();
            try {
                String serialized = toSave.toJson().toString(4);
                settings.setString("ULSETT_z28", serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buckets a gap by doubling hour thresholds of 1, 2, 4, 8 and 16 hours. For example, 18000000
     * ms (5 hours) is not below 14400000 but is below 28800000, so mask4Count grows, and 16 hours
     * or more goes to mask16Count.
     */
    public synchronized void recordGapLength(long gapMillis) {
        if (!this.enabled) {
            return;
        }

        MaskCounters masks = this.stats.waitHist;

        if (gapMillis < 3600000) {
            masks.mask0Count++;
        } else if (gapMillis < 7200000) {
            masks.mask1Count++;
        } else if (gapMillis < 14400000) {
            masks.mask2Count++;
        } else if (gapMillis < 28800000) {
            masks.mask4Count++;
        } else if (gapMillis < 57600000) {
            masks.mask8Count++;
        } else {
            masks.mask16Count++;
        }

        if (!this.snapshotPending) {
            TelemetryReport toSave = this.stats;
            UltralightSettings settings = UltralightSettings.getInstance();
            try {
                String serialized = toSave.toJson().toString(4);
                settings.setString("ULSETT_z28", serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands out the current report and starts a new one. It returns null if a snapshot is already
     * pending or telemetry is off. Otherwise commitSnapshot must follow, since until then the
     * record methods do not save and further snapshots are refused.
     */
    public synchronized TelemetryReport takeSnapshot() {
        if (this.snapshotPending) {
            return null;
        }

        TelemetryReport report = null;
        if (!this.enabled) {
            return report;
        }

        this.snapshotPending = true;

        report = this.stats;
        // Stamping before the swap means the handed-out report and its successor are built with
        // the same Date, and the new report keeps the same uuid.
        report.timestamp = new Date();
        this.stats = new TelemetryReport(report.uuid, report.timestamp);

        return report;
    }

    /**
     * Ends a pending snapshot; a call without one does nothing. The pending flag is cleared even
     * if telemetry was turned off in the meantime, so a later takeSnapshot can proceed.
     */
    public synchronized void commitSnapshot(boolean revert) {
        if (!this.snapshotPending) {
            return;
        }

        this.snapshotPending = false;
        if (!this.enabled) {
            return;
        }

        // Snapshot is dropped: only the counters gathered since then are persisted
        if (revert) {
            TelemetryReport toSave = this.stats;
            UltralightSettings settings = UltralightSettings.getInstance();
            try {
                String serialized = toSave.toJson().toString(4);
                settings.setString("ULSETT_z28", serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Fold the persisted counters back into the current ones
        TelemetryReport snapshot = TelemetryReport.loadOrCreate();
        TelemetryReport current = this.stats;

        // The start time is taken from the loaded report while every counter is summed; histograms
        // and error summaries merge through their own add methods.
        current.startTime = snapshot.startTime;
        current.scannedFilesOnInstall += snapshot.scannedFilesOnInstall;
        current.scannedFilesOnIdle += snapshot.scannedFilesOnIdle;
        current.scannedFilesOnMemcardInsert += snapshot.scannedFilesOnMemcardInsert;
        current.scannedFilesOnApicall += snapshot.scannedFilesOnApicall;
        current.scannedFilesOnReboot += snapshot.scannedFilesOnReboot;
        current.malwareCount += snapshot.malwareCount;
        current.puaCount += snapshot.puaCount;

        LorspStats curPer = current.lorspStats;
        LorspStats snapPer = snapshot.lorspStats;

        curPer.totalCount += snapPer.totalCount;
        curPer.bytesSent += snapPer.bytesSent;
        curPer.bytesReceived += snapPer.bytesReceived;
        curPer.firstTypeCount += snapPer.firstTypeCount;
        curPer.thirdTypeCount += snapPer.thirdTypeCount;
        // Collected values are appended rather than summed, so the list holds the entries of both
        // reports.
        curPer.collectedValues.addAll(snapPer.collectedValues);
        curPer.rttHist.add(snapPer.rttHist);

        StatsReport curTag = current.scanboxStats;
        StatsReport snapTag = snapshot.scanboxStats;
        QueryStats curQuery = curTag.queryStats;
        QueryStats snapQuery = snapTag.queryStats;

        curQuery.totalQueries += snapQuery.totalQueries;
        curQuery.txBytes += snapQuery.txBytes;
        curQuery.rxBytes += snapQuery.rxBytes;
        curQuery.totalErrors += snapQuery.totalErrors;
        curQuery.timeouts += snapQuery.timeouts;
        curQuery.skeletonQueries += snapQuery.skeletonQueries;
        curQuery.errorSummary.add(snapQuery.errorSummary);

        curTag.rttHist.add(snapTag.rttHist);
        curTag.errorStats.add(snapTag.errorStats);

        ReturnCodeStats curCodes = curTag.returnCodeStats;
        ReturnCodeStats snapCodes = snapTag.returnCodeStats;
        curCodes.count100 += snapCodes.count100;
        curCodes.count200 += snapCodes.count200;
        curCodes.count202 += snapCodes.count202;
        curCodes.count204 += snapCodes.count204;
        curCodes.count399 += snapCodes.count399;
        curCodes.count400 += snapCodes.count400;
        curCodes.count401 += snapCodes.count401;
        curCodes.count408 += snapCodes.count408;
        curCodes.count503 += snapCodes.count503;
        curCodes.count5xx += snapCodes.count5xx;
        curCodes.countUnknown += snapCodes.countUnknown;
        curCodes.count413 += snapCodes.count413;
        curCodes.count429 += snapCodes.count429;

        DoormanStats curHttp = current.doormanStats;
        DoormanStats snapHttp = snapshot.doormanStats;
        curHttp.requestCount += snapHttp.requestCount;
        // recordEvent in this class does not add to retryCount or to the connect, read and write
        // times, but they are still summed here.
        curHttp.retryCount += snapHttp.retryCount;
        curHttp.bytesSent += snapHttp.bytesSent;
        curHttp.bytesReceived += snapHttp.bytesReceived;
        curHttp.connectMillis += snapHttp.connectMillis;
        curHttp.readMillis += snapHttp.readMillis;
        curHttp.writeMillis += snapHttp.writeMillis;
        curHttp.totalMillis += snapHttp.totalMillis;
        curHttp.errorCount += snapHttp.errorCount;
        curHttp.status200Count += snapHttp.status200Count;
        curHttp.status400Count += snapHttp.status400Count;
        curHttp.status401Count += snapHttp.status401Count;
        curHttp.status403Count += snapHttp.status403Count;
        curHttp.status429Count += snapHttp.status429Count;
        curHttp.status5xxCount += snapHttp.status5xxCount;
        curHttp.statusOtherCount += snapHttp.statusOtherCount;

        ScanCounters curStats = current.scanVerdicts;
        ScanCounters snapStats = snapshot.scanVerdicts;
        curStats.cacheClean += snapStats.cacheClean;
        curStats.cache101 += snapStats.cache101;
        curStats.cacheNoDetection += snapStats.cacheNoDetection;
        curStats.cacheDetection += snapStats.cacheDetection;
        curStats.orspClean += snapStats.orspClean;
        curStats.orsp101 += snapStats.orsp101;
        curStats.orspDetection += snapStats.orspDetection;
        curStats.scanboxDetection += snapStats.scanboxDetection;
        curStats.scanboxNoDetection += snapStats.scanboxNoDetection;
        curStats.scanboxTooLarge += snapStats.scanboxTooLarge;
        curStats.scanboxIdleSizeExceeded += snapStats.scanboxIdleSizeExceeded;

        IntervalHistogram curHist = current.intervalHist;
        IntervalHistogram snapHist = snapshot.intervalHist;
        curHist.under28Days += snapHist.under28Days;
        curHist.under52Days += snapHist.under52Days;
        curHist.under76Days += snapHist.under76Days;
        curHist.under124Days += snapHist.under124Days;
        curHist.under172Days += snapHist.under172Days;
        curHist.over172Days += snapHist.over172Days;

        MaskCounters curMask = current.waitHist;
        MaskCounters snapMask = snapshot.waitHist;
        curMask.mask0Count += snapMask.mask0Count;
        curMask.mask1Count += snapMask.mask1Count;
        curMask.mask2Count += snapMask.mask2Count;
        curMask.mask4Count += snapMask.mask4Count;
        curMask.mask8Count += snapMask.mask8Count;
        curMask.mask16Count += snapMask.mask16Count;

        // The merged report is always saved at the end, replacing whatever was stored under the
        // key.
        UltralightSettings finalSettings = UltralightSettings.getInstance();
        try {
            String finalJson = current.toJson().toString(4);
            finalSettings.setString("ULSETT_z28", finalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning telemetry off drops the in-memory report and blanks the stored JSON, so the counts
     * gathered so far are lost. Turning it on loads through loadOrCreate. snapshotPending is left
     * unchanged either way.
     */
    private synchronized void setEnabled(boolean flag) {
        if (!flag) {
            this.stats = null;
            UltralightSettings innerSettings = UltralightSettings.getInstance();
            innerSettings.setString("ULSETT_z28", "");
        } else {
            this.stats = TelemetryReport.loadOrCreate();
        }
        this.enabled = flag;
    }

    @Override
    public final void onSettingChanged(String key, Serializable value) {
        if (!"ULSETT_a5".equals(key)) {
            return;
        }
        // The value is cast to Boolean and unboxed, so a non-Boolean value throws
        // ClassCastException and a null value throws NullPointerException.
        setEnabled(((Boolean) value).booleanValue());
    }
}
