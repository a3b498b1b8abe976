package com.telteno.ms.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.ui.toasts.FsmsToastSafeApp;
import com.telteno.ufo.Infection;

import java.util.HashMap;
import java.util.HashSet;

import app.core.NotificationHelper;
import app.core.ScanStatusCallback;

/**
 * Hears the scan service's jobs that the user did not start from the scan screen (install, memory
 * card, boot and idle scans): a find raises the infection notification, and an install scan that
 * found nothing shows the "app is clean" toast.
 */
public final class ScanEventHandler extends ScanStatusCallback.Stub {
    /** The job type of a manual full scan, which the scan screen reports itself. */
    private static final int MANUAL_SCAN = 5;
    private static final int INSTALL_SCAN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Long, Integer> jobTypes = new HashMap<Long, Integer>();
    private final HashSet<Long> infectedJobs = new HashSet<Long>();

    @Override
    public void onStatus(int type, long jobId) {
        synchronized (jobTypes) {
            jobTypes.put(jobId, type);
        }
    }

    @Override
    public void onInfection(Infection infection, long jobId) {
        Integer type;
        synchronized (jobTypes) {
            infectedJobs.add(jobId);
            type = jobTypes.get(jobId);
        }
        if (type != null && type == MANUAL_SCAN) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ApplicationSettings.getInstance().setInfected(true);
                new NotificationHelper(MobileSecurityApplication.getInstance()).showNotification(-5);
            }
        });
    }

    @Override
    public void onCountUpdate(int scanned, int state, final long jobId) {
        Integer type;
        boolean infected;
        synchronized (jobTypes) {
            type = jobTypes.remove(jobId);
            infected = infectedJobs.remove(jobId);
        }
        if (type != null && type == INSTALL_SCAN && !infected && scanned > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    extras.putLong("kjd jshuady", jobId);
                    new FsmsToastSafeApp(extras).show();
                }
            });
        }
    }

    @Override
    public void onFileDone(String path, int status, long jobId) {
        // per-file progress is the scan screen's
    }

    @Override
    public void onFileResult(String path, int code, long jobId) {
        // account errors are shown by the scan screen
    }

    @Override
    public void onFileStart(String path, long jobId) {
        // per-file progress is the scan screen's
    }

    @Override
    public void onScanError(int total, long jobId) {
        // the file count matters only to the scan screen
    }
}
