/*
 * Base for the completed-scan screen. onCreateView inflates the scanning layout, hides the
 * progress and stop controls, shows the done state, wires both buttons and fills the summary. On
 * resume it registers for settings changes, then either leaves through the IDLE-reset runnable if
 * anti-virus is disabled or refreshes the summary. refreshScanSummary reads the counts from the
 * shared InfectionMonitor and ScanStateHandler and hands them to showScanSummary, which writes the
 * texts and title colour.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettingsNotifier;

import app.core.FeatureSettings;
import app.core.InfectionMonitor;
import app.core.FeatureType;

public abstract class AntiVirusBaseFragmentScanResults extends AntiVirusBaseFragmentInfections
        implements View.OnClickListener, ApplicationSettingsNotifier.OnSettingsChangedListener {
    private final String tag = "AntiVirusBaseFragmentScanResults";

    // ui
    private TextView titleText;
    private Button doneButton, infectionsButton;
    /**
     * Protected so subclasses can change the image. It is looked up in the same scanningStatus
     * view that onCreateView makes visible.
     */
    protected ImageView scanStatusImage;

    @Override
    final String getStatePrefix() {
        return "AntiVirusBaseFragmentScanResults";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layout
        View view = inflater.inflate(R.layout.antivirus_scanning, container, false);

        // title text
        titleText = (TextView) view.findViewById(R.id.featureview_title_text);
        titleText.setText(R.string.FEATURE_ANTI_VIRUS);
        getResources();
        titleText.setTextColor(-16728481);

        // status image
        view.findViewById(R.id.feature_view_status).setVisibility(View.GONE);

        // progress indicator
        view.findViewById(R.id.progressIndicator).setVisibility(View.GONE);

        // stop scanning button
        view.findViewById(R.id.buttonStopScan).setVisibility(View.GONE);

        // progress bar
        view.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);

        // scanning status
        view.findViewById(R.id.scanningStatus).setVisibility(View.VISIBLE);

        // done button
        view.findViewById(R.id.buttonDone).setVisibility(View.VISIBLE);

        // set up status text
        ((TextView) view.findViewById(R.id.textScanningStatus)).setText(R.string.SCANNING_COMPLETE);

        // obtain button
        doneButton = (Button) view.findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(this);

        infectionsButton = (Button) view.findViewById(R.id.buttonInfections);
        infectionsButton.setOnClickListener(this);

        // set up status image
        scanStatusImage = (ImageView) view.findViewById(R.id.scanningStatus);


        // scan summary
        refreshScanSummary(view);

        return view;
    }    // onCreateView()

    @Override
    public void onResume() {
        super.onResume();
        ApplicationSettingsNotifier.getInstance().addListener(this);

        // go back if av is disabled
        boolean enabled = FeatureType.ANTI_VIRUS.isEnabled(
            getHostActivity().getApplicationContext());
        if (!enabled) {
            // Leaving goes through the runnable, which idles and resets the scan state before
            // advancing. The return skips the summary refresh.
            getHostActivity().runOnUiThread(new AntiVirusBaseFragmentScanResults$1(this));

            // done
            return;
        }    // if

        refreshScanSummary(getView());
    }    // onResume()

    /**
     * The flag controls both the button's visibility and the done button's background. When shown,
     * the label counts infections plus suspicious items, so 2 and 1 give 3.
     */
    protected final void updateInfectionsButton(boolean totalInfections) {
        infectionsButton.setVisibility(totalInfections ? View.VISIBLE : View.GONE);
        if (totalInfections) {
            InfectionMonitor monitor =
                FeatureSettings.getInstance().notifier;
            int infectionsFound =
                monitor.infectionCount + monitor.suspiciousCount;

            infectionsButton.setText(
                getFormattedString(R.string.INFECTIONS_TITLE, Integer.valueOf(infectionsFound)));
        }    // if

        doneButton.setBackgroundResource(
            totalInfections ? R.drawable.fsec_button_secondary_selector : R.drawable.fsec_button_primary_selector);
    }    // updateInfectionsButton()

    @Override
    public final void onPause() {
        ApplicationSettingsNotifier.getInstance().removeListener(this);
        super.onPause();
    }    // onPause()

    private void showScanSummary(View view, boolean userAborted, int totalFiles,
                                 int totalInfections, int totalSuspicious) {
        TextView numFilesText = (TextView) view.findViewById(R.id.textNumFiles);
        TextView infectionsText = (TextView) view.findViewById(R.id.textInfections);
        TextView potentiallyUnwantedText = (TextView) view.findViewById(R.id.textPotentiallyUnwanted);

        numFilesText.setText(
            getFormattedString(R.string.NUMBER_OF_FILES_SCANNED, Integer.valueOf(totalFiles)));
        infectionsText.setText(
            getFormattedString(R.string.NUMBER_OF_INFECTIONS, Integer.valueOf(totalInfections)));
        potentiallyUnwantedText.setText(
            getFormattedString(R.string.NUMBER_OF_POTENTIALLY_UNWANTED,
                               Integer.valueOf(totalSuspicious)));

        // A scan the user stopped switches the status image and text to the stopped state instead
        // of the completed one.
        if (userAborted) {
            TextView tv = (TextView) view.findViewById(R.id.textScanningStatus);
            scanStatusImage.setImageResource(R.drawable.icon_status_yellow);
            tv.setText(R.string.SCANNING_STOPPED);
            getResources();
            titleText.setTextColor(-21760);
        }    // if

        // normal scan completion
        else {
            int c;
            // A completed scan uses colour c12 when infections plus suspicious items are zero or
            // less, otherwise c11. For example, 0 and 0 give c12, and 1 and 0 give c11.
            if (totalSuspicious + totalInfections <= 0) {
                c = R.color.c12;
            }    // if
            else {
                c = R.color.c11;
            }    // else
            titleText.setTextColor(getResources().getColor(c));
        }    // else
    }        // showScanSummary()

    /**
     * Starts every count at zero and the abort flag at false, so a null monitor or null handler
     * still yields a summary.
     */
    private void refreshScanSummary(View view) {
        // obtain items needed to calculate infections numbers
        InfectionMonitor monitor =
            FeatureSettings.getInstance().notifier;

        ScanStateHandler scanStateHandler =
            FeatureSettings.getInstance().getScanStateHandler();

        int totalFiles = 0, actuallyFound = 0, totalSuspicious = 0, totalInfections = 0;
        boolean userAborted = false;

        // number of real infections is total number of all infections minus the number of suspicious
        if (monitor != null) {
            int totalInfected = monitor.infectionCount;
            totalSuspicious = monitor.suspiciousCount;
            actuallyFound = totalInfected + totalSuspicious;
            // For example, 3 infected and 2 suspicious give actuallyFound 5 and totalInfections 3,
            // so totalInfections equals infectionCount.
            totalInfections = actuallyFound - totalSuspicious;
        }    // if

        if (scanStateHandler != null) {
            // The abort flag comes from stopRequested, and the file count shown is taken from
            // skippedCount.
            userAborted = scanStateHandler.stopRequested;
            totalFiles = scanStateHandler.skippedCount;
        }    // if

        // populate objects
        showScanSummary(view, userAborted, totalFiles, totalInfections, totalSuspicious);
    }    // refreshScanSummary()

    @Override
    public final void onSettingChanged(ApplicationSettings.Key key) {
        // Only the two scan trigger keys re-check whether anti-virus is still enabled. If it is
        // off, the fragment leaves through the same runnable as onResume.
        if (key == ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION ||
            key == ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED) {
            boolean enabled = FeatureType.ANTI_VIRUS.isEnabled(
                getHostActivity().getApplicationContext());
            // turned off
            if (!enabled) {
                getHostActivity().runOnUiThread(new AntiVirusBaseFragmentScanResults$1(this));
            }    // if
        }        // if
    }            // onSettingChanged()
}    // AntiVirusBaseFragmentScanResults()
