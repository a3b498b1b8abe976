package com.telteno.ms.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;

import java.lang.ref.WeakReference;

import app.core.FeatureSettings;
import app.core.InfectionMonitor;

/**
 * Writes a scan's progress into the views lent to it: the scan screen's status, bar, counts and
 * current file, and the progress bar of the home screen's antivirus tile.
 */
public final class ScanProgressHandler {
    private final ScanStateHandler owner;
    /** The home screen's progress bar, if it is showing. */
    public WeakReference<View> view = new WeakReference<View>(null);
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView filesText;
    private TextView infectionsText;
    private TextView puaText;
    private TextView currentFileText;

    public ScanProgressHandler(ScanStateHandler owner) {
        this.owner = owner;
    }

    /** Null views detach the scan screen. */
    public void setViews(TextView status, ProgressBar bar, TextView files, TextView infections, TextView pua, TextView currentFile) {
        statusText = status;
        progressBar = bar;
        filesText = files;
        infectionsText = infections;
        puaText = pua;
        currentFileText = currentFile;
        if (status != null) {
            refreshProgress(false);
        }
    }

    /** Shows the current counts; stalled says that no file finished for a while. */
    public void refreshProgress(boolean stalled) {
        Context context = MobileSecurityApplication.getInstance();
        if (statusText != null) {
            statusText.setText(stalled ? R.string.SCANNING_STALLED : R.string.SCANNING_IN_PROGRESS);
        }
        if (progressBar != null) {
            showProgress(progressBar);
        }
        if (filesText != null) {
            filesText.setText(context.getString(R.string.NUMBER_OF_FILES_SCANNED, owner.skippedCount));
        }
        InfectionMonitor monitor = FeatureSettings.getInstance().notifier;
        if (infectionsText != null && monitor != null) {
            infectionsText.setText(context.getString(R.string.NUMBER_OF_INFECTIONS, monitor.infectionCount));
        }
        if (puaText != null && monitor != null) {
            puaText.setText(context.getString(R.string.NUMBER_OF_POTENTIALLY_UNWANTED, monitor.suspiciousCount));
        }
        if (currentFileText != null) {
            Uri file = owner.lastFileUri;
            currentFileText.setText(file != null ? file.getLastPathSegment() : "");
        }
        refresh();
    }

    /** The scan ended: a full bar, and no current file. */
    public void stopProgress(boolean stalled) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(1);
            progressBar.setProgress(1);
        }
        if (currentFileText != null) {
            currentFileText.setText("");
        }
        refresh();
    }

    /** Updates the home screen's bar: shown with the progress while a scan runs, hidden else. */
    public void refresh() {
        View home = view.get();
        if (home == null) {
            return;
        }
        boolean scanning = owner.state == ScanStateHandler.ScanningState.MANUAL_SCAN_STARTED
                || owner.state == ScanStateHandler.ScanningState.SCANNING_FILES;
        home.setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
        if (scanning && home instanceof ProgressBar) {
            showProgress((ProgressBar) home);
        }
    }

    /** Indeterminate until the file count is known. */
    private void showProgress(ProgressBar bar) {
        if (owner.progressMax <= 0) {
            bar.setIndeterminate(true);
        } else {
            bar.setIndeterminate(false);
            bar.setMax(owner.progressMax);
            bar.setProgress(Math.min(owner.skippedCount, owner.progressMax));
        }
    }
}
