package app.core;

import android.os.RemoteException;

/**
 * The scanner's switchable features. ScanJobController sets each one from the settings and hands
 * it to the scan service; the scheduled scan is an alarm kept by ReceiverLogger.
 */
public enum ScanFeature {
    BOOT_SCAN,
    SD_CARD_SCAN,
    ON_INSTALL_SCAN,
    DOWNLOAD_SCAN,
    SCHEDULED_SCAN,
    ALLOW_MOBILE_DATA;

    public volatile boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Passes this feature's state to the scan service.
     */
    public void applyTo(ScanService scanService) throws RemoteException {
        scanService.setFeatureEnabled(name(), this.enabled);
    }

    /**
     * Arms the scheduled-scan alarm while this feature is on, drops it otherwise.
     */
    public void scheduleScan() {
        if (this.enabled) {
            ReceiverLogger.enable();
        } else {
            ReceiverLogger.disable();
        }
    }
}
