package app.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.telteno.ms.ui.ScanEventHandler;

import java.util.List;

/**
 * The scan service's interface, which BackgroundService hands out when bound. The service runs in
 * the app's own process, so binding gives the local object.
 */
public interface ScanService extends IInterface {
    public static abstract class Stub extends Binder implements ScanService {
        private static final String DESCRIPTOR = "com.telteno.ufo.IScanService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service object behind a binder, or null for any other binder. */
        public static ScanService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ScanService))
                return (ScanService) iin;
            return null;
        }

        public IBinder asBinder() {
            return this;
        }
    }

    public void registerCallback(ScanStatusCallback callback) throws RemoteException;

    public void unregisterCallback(ScanStatusCallback callback) throws RemoteException;

    /** Queues a full scan (installed apps and storage); returns its job id, 0 if none started. */
    public long startScan(boolean stopOnError) throws RemoteException;

    /** Sets the intent the scanning notification opens. */
    public void startScan(Intent contentIntent) throws RemoteException;

    public void stopScan() throws RemoteException;

    /** The id of the running or queued job, 0 when the service is idle. */
    public long queryScanStatus(boolean fullScanOnly) throws RemoteException;

    /** Checks the API key pair the app was issued; false keeps the scan features off. */
    public boolean checkLicense(String apiKey, String apiSecret) throws RemoteException;

    /** 0 when the API key was accepted and the package is installed, else 1. */
    public long checkLicense(String packageName, boolean unused) throws RemoteException;

    public VersionInfo getVersionInfo() throws RemoteException;

    public void registerListener(ScanEventHandler listener) throws RemoteException;

    public void unregisterListener(ScanEventHandler listener) throws RemoteException;

    public boolean registerInfectionCallback(RemovalListener listener) throws RemoteException;

    public void unregisterInfectionCallback(RemovalListener listener) throws RemoteException;

    /** Removes the infected files and uninstalls the infected packages at these paths. */
    public void reportInfected(List<String> paths) throws RemoteException;

    /**
     * Switches a scan feature by its ScanFeature name: BOOT_SCAN, SD_CARD_SCAN, ON_INSTALL_SCAN,
     * DOWNLOAD_SCAN or ALLOW_MOBILE_DATA.
     */
    public void setFeatureEnabled(String feature, boolean enabled) throws RemoteException;
}
