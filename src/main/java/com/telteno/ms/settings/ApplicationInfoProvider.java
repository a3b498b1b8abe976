/*
 * Answers queries on the "info" path with one status row, built from the application singleton,
 * FsmsUpdateInformation, ApplicationSettings, the feature settings and the update status monitor.
 * It also accepts one kind of insert, a request to uninstall. Delete and update do nothing. Until
 * the application object exists and has started initialising, the query returns a row of nulls, so
 * callers must allow every column to be null.
 */
package com.telteno.ms.settings;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.text.DateFormat;
import java.util.Date;

import app.core.AndroidVersion;
import app.core.BaseContentProvider;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.PackageHelper;
import app.core.ScanJobController;
import app.core.UpdateStatusMonitor;

/**
 * Serves one read-only row of application status at the "info" path. An insert carrying the
 * uninstall flag can start an uninstall, but only for a caller that passes isCallerTelteno.
 */
public class ApplicationInfoProvider extends BaseContentProvider {
    private static final UriMatcher uriMatcher;
    /**
     * Column order of every row. Each array passed to addRow in doQuery must list its ten values
     * in this same order.
     */
    private final String[] columnNames = {"UNIQUE_ID", "EXPIRATION_DATE", "LAST_UPDATE_CHECK", "LAST_DATABASE_UPDATE", "APP_VERSION", "DB_VERSION", "APP_STATUS", "INFECTION_STATUS", "ACTIVATED", "ORDER_STATE"};

    static {
        // -1 is UriMatcher.NO_MATCH, the code returned for the root and for any path that is not
        // registered.
        uriMatcher = new UriMatcher(-1);
        // Only the "info" path under this authority maps to code 1. doQuery returns null for any
        // other URI.
        uriMatcher.addURI("com.telteno.ms.kpn.zm.ms.settings.applicationinfoprovider", "info", 1);
    }

    @Override
    public final String doGetType(Uri uri) {
        return null;
    }

    /**
     * Returns the given uri when the uninstall request is accepted and null otherwise. The caller
     * check runs only once the flag is present and true, so other inserts skip the package
     * lookups. The uninstall does not start here. An ordered broadcast is sent, and the anonymous
     * receiver, registered as its final result receiver, runs after the other receivers and then
     * calls PackageHelper.uninstallPackage.
     */
    @Override
    public final Uri doInsert(Uri uri, ContentValues values) {
        if (values.containsKey("fsms.action.uninstall.request") && values.getAsBoolean("fsms.action.uninstall.request").booleanValue() && isCallerTelteno()) {
            Intent broadcast = new Intent("telteno.CustomBroadcastIntent.password_verification_success");
            broadcast.putExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED", false);
            // The arguments after the receiver are a null scheduler Handler, so the result
            // receiver runs on the application's main thread, then an initial result code of -1
            // with no initial data or extras.
            MobileSecurityApplication.getInstance().sendOrderedBroadcast(broadcast, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("telteno.CustomBroadcastIntent.password_verification_success")) {
                        PackageHelper.uninstallPackage(context);
                    }
                }
            }, null, -1, null, null);
            return uri;
        }
        return null;
    }

    /**
     * Delete and update are no-ops that report zero affected rows.
     */
    @Override
    public final int doDelete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The caller must be signed with the same certificate as this app and have a package name
     * starting with "com.telteno.ms". Any exception, such as an unknown uid or a uid with no
     * packages, leaves sameSigner false and so rejects the caller. Only the first package of a
     * shared uid is checked. The flag 64 is PackageManager.GET_SIGNATURES.
     */
    private boolean isCallerTelteno() {
        String packageName = "";
        boolean sameSigner = false;
        try {
            int callingUid = Binder.getCallingUid();
            PackageManager pm = getContext().getPackageManager();
            packageName = pm.getPackageInfo(pm.getPackagesForUid(callingUid)[0], 64).packageName;
            sameSigner = pm.checkSignatures(callingUid, Process.myUid()) == PackageManager.SIGNATURE_MATCH;
        } catch (Exception e) {
        }
        return sameSigner && packageName.startsWith("com.telteno.ms");
    }

    /**
     * When the path matches, the cursor holds exactly one row.
     */
    @Override
    public final MatrixCursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MobileSecurityApplication mobileSecurityApplication = (MobileSecurityApplication) MobileSecurityApplication.getInstance();
        if (uriMatcher.match(uri) != 1) {
            return null;
        }
        MatrixCursor resultCursor = new MatrixCursor(this.columnNames);
        // Before initialisation starts, the settings singletons are not consulted at all. A row of
        // ten nulls keeps the column count right.
        if (mobileSecurityApplication == null || !mobileSecurityApplication.isInitStarted()) {
            resultCursor.addRow(new Object[]{null, null, null, null, null, null, null, null, null, null});
        } else {
            ApplicationSettings applicationSettings = ApplicationSettings.getInstance();
            FsmsUpdateInformation fsmsUpdateInformation = FsmsUpdateInformation.getInstance(MobileSecurityApplication.getInstance());
            String appVersion = null;
            try {
                // A NameNotFoundException leaves APP_VERSION null instead of failing the whole
                // query.
                appVersion = mobileSecurityApplication.getPackageManager().getPackageInfo(mobileSecurityApplication.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String identifier = AndroidVersion.getUniqueId((Context) mobileSecurityApplication);
            Date date = fsmsUpdateInformation.getExpirationDate();
            String expirationDate = null;
            if (date != null) {
                // Dates use the default locale's date style, so the text depends on the device. An
                // unset expiration comes back from FsmsUpdateInformation as Date(0), which is
                // formatted as that date rather than left null.
                expirationDate = DateFormat.getDateInstance().format(date);
            }
            boolean infected = applicationSettings.isInfected();
            // ACTIVATED is true for any activation id other than the empty string, which includes
            // a null id.
            boolean activated = !"".equals(fsmsUpdateInformation.getActivationId()) ? true : false;
            ScanJobController antiVirusFeature = FeatureSettings.getInstance().antiVirusFeature;
            String version = null;
            // DB_VERSION is the anti-virus feature's version, or null when that feature object is
            // absent.
            if (antiVirusFeature != null) {
                version = antiVirusFeature.getVersion();
            }
            date = applicationSettings.getLastUpdateDate();
            String lastUpdateCheck = null;
            if (date != null) {
                lastUpdateCheck = DateFormat.getDateInstance().format(date);
            }
            ElapsedPeriod elapsedPeriod = UpdateStatusMonitor.getInstance().getStatus();
            // BP in the status string is true when browsing protection or parental control is
            // enabled, so it also reflects PC.
            boolean browsingOrParental = !FeatureType.BROWSING_PROTECTION.isEnabled(mobileSecurityApplication) ? FeatureType.PARENTAL_CONTROL.isEnabled(mobileSecurityApplication) : true;
            // A sample APP_STATUS is "AV:true AP:false AT:true BP:true SC:false PC:true".
            // LAST_DATABASE_UPDATE is always null. ORDER_STATE holds the update monitor's
            // periodDays minus one, so periodDays 1 gives 0.
            resultCursor.addRow(new Object[]{identifier, expirationDate, lastUpdateCheck, null, appVersion, version, String.format("AV:%b AP:%b AT:%b BP:%b SC:%b PC:%b", new Object[]{Boolean.valueOf(FeatureType.ANTI_VIRUS.isEnabled(mobileSecurityApplication)), Boolean.valueOf(FeatureType.APPLICATION_PRIVACY.isEnabled(mobileSecurityApplication)), Boolean.valueOf(FeatureType.ANTI_THEFT.isEnabled(mobileSecurityApplication)), Boolean.valueOf(browsingOrParental), Boolean.valueOf(FeatureType.CALL_BLOCKER.isEnabled(mobileSecurityApplication)), Boolean.valueOf(FeatureType.PARENTAL_CONTROL.isEnabled(mobileSecurityApplication))}), Boolean.valueOf(infected), Boolean.valueOf(activated), Integer.valueOf(elapsedPeriod.periodDays - 1)});
        }
        return resultCursor;
    }
}
