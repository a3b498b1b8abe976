/*
 * Shows the scan results view when infections may remain. On resume, the status image is green
 * only if no infections or suspicious items are pending and no stop was requested; otherwise it is
 * yellow. A notificationSuppressed flag left set by AntiVirusBaseFragmentScanning opens the
 * infection list and is cleared, so a later resume does not open the list again. Done posts an
 * AntiVirusBaseFragmentScanResults$1 for this fragment onto the UI thread, and the infections
 * button opens the list screen.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.view.View;

import com.telteno.ms.telteno_pc.R;

import app.core.FeatureSettings;
import app.core.InfectionMonitor;

public class AntiVirusFragmentInfections extends AntiVirusBaseFragmentScanResults implements View.OnClickListener {
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.buttonDone:
            getActivity().runOnUiThread(new AntiVirusBaseFragmentScanResults$1(this));
            break;
        case R.id.buttonInfections:
            final Intent infectionListViewIntent = new Intent(getActivity(), AntiVirusInfectionListActivity.class);
            infectionListViewIntent.setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(infectionListViewIntent);
            break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        
        final ScanStateHandler scanStateHandler = FeatureSettings.getInstance().getScanStateHandler();
        if (scanStateHandler.notificationSuppressed) {
            scanStateHandler.notificationSuppressed = false;
            final Intent infectionListViewIntent = new Intent(getActivity(), AntiVirusInfectionListActivity.class);
            infectionListViewIntent.setFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(infectionListViewIntent);
        }
        
        final InfectionMonitor infectionMonitor = FeatureSettings.getInstance().notifier;
        final boolean infectionsPending = infectionMonitor.infectionCount + infectionMonitor.suspiciousCount > 0;

        updateInfectionsButton(infectionsPending);
        
        scanStatusImage.setImageResource((!infectionsPending) && 
            (!scanStateHandler.stopRequested) ?
                R.drawable.icon_status_green : R.drawable.icon_status_yellow);
    }
}
