/*
 * Shows the progress of a running virus scan and lets the user stop it. onCreateView inflates the
 * scanning layout and caches its text views and progress bar. onResume hands these views to the
 * shared scan state handler's progress handler, and onPause takes them back by passing nulls. When
 * no scan is active on resume, the scan state handler is asked to move to another fragment
 * instead. The shared notificationSuppressed flag is set while this view shows progress and
 * cleared on pause.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;

import app.core.FeatureSettings;

public class AntiVirusBaseFragmentScanning extends BaseFeatureView implements View.OnClickListener, TrackingHelper.ITrackableView {

	@Override
	final String getStatePrefix() {
		return "AntiVirusBaseFragmentScanning";
	}
	
	private TextView titleText;
	private TextView scanningStatusText;
	private TextView fileScanningStatusText;
	private ProgressBar progressBar;
	private TextView numFilesText;
	private TextView infectionsText;
	private TextView potentiallyUnwantedText;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.antivirus_scanning, container, false);
		
		result.findViewById(R.id.buttonStopScan).setOnClickListener(this);
		titleText = (TextView)result.findViewById(R.id.featureview_title_text);
		titleText.setText(R.string.FEATURE_ANTI_VIRUS);
		FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
		// AntiVirusFragmentIdle uses the same title colour when the feature is enabled and the
		// network check passes.
		titleText.setTextColor(0xFF00BE5F);

		result.findViewById(R.id.feature_view_status).setVisibility(View.GONE);
		
		scanningStatusText = (TextView)result.findViewById(R.id.textScanningStatus);
		progressBar = (android.widget.ProgressBar)result.findViewById(R.id.progress_bar);
		numFilesText = (TextView)result.findViewById(R.id.textNumFiles);
		infectionsText = (TextView)result.findViewById(R.id.textInfections);
		potentiallyUnwantedText = (TextView)result.findViewById(R.id.textPotentiallyUnwanted);
		fileScanningStatusText = (TextView)result.findViewById(R.id.textFileScanningStatus);
	
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonStopScan) {
		    // Stopping is only forwarded here: message 502 is sent on the shared scan state
		    // handler's handler, and this fragment changes none of its own views.
		    scanStateHandler.handler.sendEmptyMessage(502);
		}

	}

	private String logTag = "AntiVirusBaseFragmentScanning";

    private ScanStateHandler.ScanningState scanState = ScanStateHandler.ScanningState.IDLE;
    /**
     * Fetched once, when the fragment is constructed, from the FeatureSettings singleton; onClick,
     * onResume and onPause all use this same instance.
     */
    private ScanStateHandler scanStateHandler = FeatureSettings.getInstance().getScanStateHandler();
	
	@Override
	public final void onResume() {
		super.onResume();
		FeatureViewTitleTextSizeSetter.applyFeatureStyle(titleText);
		
		if (!scanStateHandler.isScanActive()) {
		    FeatureSettings.getInstance().getScanStateHandler().goToNextFragment2();
		} else {
			scanStateHandler.progressHandler.setViews(scanningStatusText,
					progressBar,
					numFilesText,
					infectionsText,
					potentiallyUnwantedText,
					fileScanningStatusText);
			
			// True in this branch unless the scan ended since the check above.
			// AntiVirusFragmentInfections reads this flag on resume, opens the infection list
			// once, then clears it.
			scanStateHandler.notificationSuppressed = scanStateHandler.isScanActive();
		}
	}

    @Override
    public final void onPause() {
        // Detaches the views first, so the progress handler stops writing to the widgets of a
        // paused fragment.
        scanStateHandler.progressHandler.setViews(null, null, null, null, null, null);
        
        scanStateHandler.notificationSuppressed = false;
        
        if (scanStateHandler.isScanActive()) {
        	
            // no scan service left means the scan is no longer running
            if(ScanStateHandler.getScanService() == null) {
                // This resets the shared state, which every other user of the scan state handler
                // also sees.
                scanStateHandler.state = ScanStateHandler.ScanningState.IDLE;
            }
            this.scanState = scanStateHandler.state;
        }
        
        super.onPause();
    }
    
    
}
