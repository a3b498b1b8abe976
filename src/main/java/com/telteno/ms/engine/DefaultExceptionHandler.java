/*
 * Writes a crash report for uncaught exceptions and lets the user email the newest one.
 * uncaughtException creates the log directory and writes a file named after the current
 * millisecond time. The file holds a version and feature-activity summary followed by the stack
 * trace, and then the exception goes on to the handler that was replaced. sendCrashLog scans the
 * external storage root, where the application points this handler's log directory, for files with
 * the same prefix. It offers the newest match through an email chooser.
 */
package com.telteno.ms.engine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.telteno.ms.ui.AboutActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import app.core.FeatureType;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * defaultHandler is the previously installed handler and must not be null, since
     * uncaughtException calls it unconditionally after logging.
     */
    public DefaultExceptionHandler(String logDir, Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
        this.logDirectory = logDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();

        // The result of mkdirs is ignored; if the directory cannot be created, opening the stream
        // below throws and is caught, so the exception still reaches the previous handler.
        new File(logDirectory).mkdirs();

        // Example: with logDirectory /sdcard and a current time of 12345 ms, the file is
        // /sdcard/MobileSecurityCrash12345.log.
        String name = String.format(
                "%s/MobileSecurityCrash%s.log",
                logDirectory,
                Long.valueOf(System.currentTimeMillis()).toString());
        FileOutputStream streamout = null;
        PrintWriter printer = null;
        try {
            streamout = new FileOutputStream(name);
            printer = new PrintWriter(streamout);

            MobileSecurityApplication service = MobileSecurityApplication.getInstance();
            String applicationState = buildReport(service);
            printer.write(applicationState);
            // Flushing the report first keeps it ahead of the stack trace, which printStackTrace
            // writes through the same writer.
            printer.flush();
            ex.printStackTrace(printer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printer != null) {
                printer.close();
            }
            if (streamout != null) {
                try {
                    streamout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Delegating last lets the previously installed handler do its usual handling only after
        // the log file has been closed.
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Builds one line for the version name and then one line for each of the six features, saying
     * whether it is active.
     */
    private static String buildReport(MobileSecurityApplication service) {
        StringBuilder builder = new StringBuilder();
        builder.append(new StringBuilder().append("Build version ").append(getVersionName(service)).append("Acme\n").toString());
        builder.append(new StringBuilder().append("Antivirus active: ").append(FeatureType.ANTI_VIRUS.isActive(service)).append("\n").toString());
        builder.append(new StringBuilder().append("Application privacy active: ").append(FeatureType.APPLICATION_PRIVACY.isActive(service)).append("\n").toString());
        builder.append(new StringBuilder().append("Antitheft active: ").append(FeatureType.ANTI_THEFT.isActive(service)).append("\n").toString());
        builder.append(new StringBuilder().append("Browsing Protection active: ").append(FeatureType.BROWSING_PROTECTION.isActive(service)).append("\n").toString());
        builder.append(new StringBuilder().append("Parental Control active: ").append(FeatureType.PARENTAL_CONTROL.isActive(service)).append("\n").toString());
        builder.append(new StringBuilder().append("Call Blocker active: ").append(FeatureType.CALL_BLOCKER.isActive(service)).append("\n").toString());
        return builder.toString();
    }
    
    public static boolean sendCrashLog(AboutActivity service) {
        Intent crashEmail = new Intent(Intent.ACTION_SEND);
        crashEmail.setType("text/plain");
        crashEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash.reports@mail.example"});
        crashEmail.putExtra(Intent.EXTRA_SUBJECT, "MobileSecurity crash log");
        crashEmail.putExtra(Intent.EXTRA_TEXT, "See attachment(s)");
        // list() returns null when the directory cannot be read; in that case no email is offered
        // and false is returned.
        String[] fileList = Environment.getExternalStorageDirectory().list();
        if (fileList == null) {
            return false;
        }
        String holder = null;
        // Keeps the name that sorts last; because the suffix is the millisecond time, names whose
        // timestamps have the same number of digits sort in time order, so this picks the newest
        // log.
        for (String filename : fileList) {
            if (filename.startsWith("MobileSecurityCrash")) {
                if (holder == null)
                    holder = filename;
                else {
                    if (holder.compareTo(filename) < 0)
                        holder = filename;
                }
            }
        }
        if (holder != null) {
            // Attaches the chosen file as a file URI and lets the user pick the mail app; when no
            // crash log exists, false is returned instead.
            crashEmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), holder)));
            service.startActivity(Intent.createChooser(crashEmail, "Send crash log"));
            return true;
        }
        return false;
    }

    /**
     * Falls back to "unknown" when the package manager cannot find this package.
     */
    private static String getVersionName(MobileSecurityApplication service) {
        String version = "unknown";
        service.getResources();
        try {
            version = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String logDirectory;
}
