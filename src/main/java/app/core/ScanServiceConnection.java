package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound scan service to its ScanJobController, which then checks the licence
 * (message 1); a lost service resets the controller (message 7).
 */
final class ScanServiceConnection implements ServiceConnection {
    private final ScanJobController controller;

    ScanServiceConnection(ScanJobController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        controller.scanService = ScanService.Stub.asInterface(service);
        if (controller.scanService != null) {
            controller.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        controller.scanService = null;
        ScanJobController.resetScanState(controller);
        controller.handler.sendEmptyMessage(7);
    }
}
