/*
 * Runnable holding a scan results fragment that forces the shared scan state to IDLE, resets it
 * and advances to the next fragment. The results fragment posts it when anti-virus turns out to be
 * disabled.
 */
package com.telteno.ms.ui;

import app.core.FeatureSettings;

class AntiVirusBaseFragmentScanResults$1 implements Runnable {
    private AntiVirusBaseFragmentScanResults scanResults;

    AntiVirusBaseFragmentScanResults$1(AntiVirusBaseFragmentScanResults results) {
        this.scanResults = results;
    }

    @Override
    public void run() {
        ScanStateHandler scanStateHandler = FeatureSettings.getInstance().getScanStateHandler();
        scanStateHandler.state = ScanStateHandler.ScanningState.IDLE;

        if (scanStateHandler.state == ScanStateHandler.ScanningState.IDLE) {
            scanStateHandler.resetState();
        }    // if

        // Advances only after the reset, so the next fragment is picked from the reset state.
        scanStateHandler.goToNextFragment2();
    }
}
