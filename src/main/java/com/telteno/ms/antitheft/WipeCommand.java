/*
 * Carries out the remote wipe command. execute binds BackgroundService when the anti-virus feature
 * is enabled and then calls onExecuted without waiting. sendReply answers with the request text
 * or, if that is empty, the wipe message resource. releaseResources runs wipeData, which uses the
 * LocationHelper wiping flag against re-entry, turns off two virus scan settings, waits up to five
 * seconds for the bound service to clear its settings and then runs DeviceWiper. serviceLatch
 * links the connection callback to that wait, and it is non-null only when a bind was requested.
 */
package com.telteno.ms.antitheft;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AntiTheftManager;
import app.core.BackgroundService;
import app.core.DeviceWiper;
import app.core.FeatureType;
import app.core.IRemoteSettings;
import app.core.LocationHelper;

public class WipeCommand extends ATCommand {
  private final String tag = "WipeCommand";

  Context context;
  /**
   * Created with count 1 just before binding, so a non-null latch also tells releaseResources to
   * unbind.
   */
  private CountDownLatch serviceLatch;

  /* Remote service for BackgroundService */
  private IRemoteSettings remoteService = null;

  public WipeCommand(MobileSecurityApplication context, ATCommandRequest request) {
    super(request);

    this.context = context;
  }

  @Override
  protected void execute() {
    if (FeatureType.Checker.getInstance()
        .isEnabled(this.context, FeatureType.ANTI_VIRUS)) {
      serviceLatch = new CountDownLatch(1);
      Intent serviceIntent = new Intent(this.context, BackgroundService.class);
      // Binding is asynchronous, so onServiceConnected counts the latch down later on.
      this.context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    this.onExecuted();
  }

  @Override
  protected final void sendReply() {

    // With non-empty request text, null is passed as the text to reply.
    if (this.request.text != null && this.request.text.length() > 0) {
      this.request.reply(null,
          Calendar.getInstance().getTimeInMillis(),
          this);
    } else {
      final String text =
          this.getString(R.string.ANTITHEFT_REPLY_SMS_WIPE_MESSAGE);
      this.request.reply(text,
          Calendar.getInstance().getTimeInMillis(), this);
    }
  }

  @Override
  protected boolean releaseResources(boolean shutdown) {
    // The wipe runs on every release, whatever shutdown is. The service is unbound if a bind was
    // made.
    wipeData();
    if (this.serviceLatch != null) {
      this.context.unbindService(this.serviceConnection);

      this.remoteService = null;
    }
    return true;
  }

  final void wipeData() {
    LocationHelper lh = AntiTheftManager.getInstance().getLocationHelper();
    // A wipe already in progress makes a second call return at once.
    if (lh.isWiping()) {
      return;
    }
    lh.setWiping(true);
    
    ApplicationSettings setting = ApplicationSettings.getInstance();
    
    // Disable virus scan upon installation and upon storage mounted before the wipe
    setting.setVirusScanUponInstallation(false);
    setting.setVirusScanUponStorageMounted(false);

    /*
     * Clear the settings in the bound background service.
     */
    this.awaitAndClearSettings();

    DeviceWiper wiper = new DeviceWiper(context);
    wiper.wipeDevice();

    lh.setWiping(false);

  }

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      // Locks on the connection object, not on the command.
      synchronized (this)
      {
        WipeCommand.this.remoteService = IRemoteSettings.Stub.asInterface(binder);

        // Releases the wait in awaitAndClearSettings.
        WipeCommand.this.serviceLatch.countDown();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // A disconnect leaves remoteService null, so the clearing step is skipped.
      WipeCommand.this.remoteService = null;
    }
  };

  private void awaitAndClearSettings() {
    if (null == this.serviceLatch) {
      return;
    }

    try {
      // The result of await is ignored: after a timeout or interrupt the code goes on, and a null
      // remoteService skips the clearing.
      this.serviceLatch.await(5L, TimeUnit.SECONDS);

    } catch (InterruptedException e) {
    }

    try {
      if (remoteService != null) {
        // These three calls run only if the bound service connected before the wait ended.
        remoteService.setBooleanSetting("ULSETT_a1", false);
        remoteService.setBooleanSetting("ULSETT_a2", false);
        remoteService.setLockTimeout(Long.MAX_VALUE);
      }
    } catch (RemoteException e) {
    }
  }
}
