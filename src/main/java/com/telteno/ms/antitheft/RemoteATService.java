/*
 * Runs as a foreground service that turns anti-theft intents into stored requests and starts a
 * command for each through a RemoteATManager. onStartCommand branches on the action: a null intent
 * or the check action starts every pending request the manager does not yet hold, and the
 * user-present action cancels a scheduled inactivity lock and finishes commands waiting in state
 * 3. Any other action maps to a command type, is inserted into RemoteATDatabase and is started at
 * once. The service is the database listener, so each updated request goes to the manager and is
 * followed by a posted check. checkRunnable stops the service when nothing is pending, unless
 * checkPending makes that run disable the SIM state helper instead.
 */
package com.telteno.ms.antitheft;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.SmsStateKeeper;

import java.util.Collection;

import app.core.AndroidVersion;
import app.core.AntiTheftManager;
import app.core.AppState;
import app.core.InactivityLockManager;
import app.core.NotificationHelper;

public class RemoteATService extends Service implements RemoteATDatabase.RequestDBListener {
  private static final String ACTION_CHECK = "com.telteno.ms.remote.at.CHECK";
  private static final String ACTION_USER_PRESENT = "com.telteno.ms.remote.at.USER_PRESENT";

  private RemoteATManager manager;
  private Handler handler;
  /**
   * Set only on a user-present start with pending requests, and cleared by the next run of
   * checkRunnable.
   */
  private boolean checkPending;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public synchronized void onCreate() {
    super.onCreate();

    Context c = MobileSecurityApplication.getInstance();
    final int id = -23;
    NotificationHelper nh = new NotificationHelper(c);
    Notification notification = nh.createNotification(id, false, new Object[0]);
    // The same id is passed to createNotification and startForeground, and this happens first in
    // onCreate, before the manager or handler exist.
    startForeground(id, notification);

    this.manager = new RemoteATManager();
    // The handler uses the looper of the thread running onCreate, so checkRunnable and the posts
    // from onRequestUpdated run on that thread.
    this.handler = new Handler(Looper.myLooper());
    // Registered here and cleared in onDestroy, so onRequestUpdated receives database updates only
    // while the service exists.
    RemoteATDatabase.getInstance().setListener(this);
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    String action = null;
    if (null != intent) {
      action = intent.getAction();
    }

    // A queued check is dropped so that each start decides again whether a check runs.
    handler.removeCallbacks(checkRunnable);

    /* Check reason for the start. */
    boolean requestCheck;
    // A sticky service can be restarted with a null intent, and that case is treated like an
    // explicit check.
    if (null == intent || ACTION_CHECK.equals(intent.getAction())) {
      requestCheck = true;

    } else if (ACTION_USER_PRESENT.equals(intent.getAction())) {
      cancelScheduledLock();

      // Pending ids that the manager no longer holds are deleted from the database, and held
      // commands in state 3 are finished and removed from both manager and database.
      if (RemoteATDatabase.getInstance().getPendingCount() > 0) {
        this.checkPending = true;

        final Collection<Long> pendingIds = RemoteATDatabase.getInstance().getPendingIds();
        if (pendingIds != null) {
          for (Long requestId : pendingIds) {
            if (!manager.hasCommand(requestId)) {
              RemoteATDatabase.getInstance().removeRequest(requestId);
            } else {
              ATCommand command = manager.commands.get(requestId);
              /* State 3: the command waits for the user to unlock the device. */
              if (command != null && command.getState() == 3) {

                command.finish();
                manager.commands.remove(requestId);
                RemoteATDatabase.getInstance().removeRequest(requestId);
              }
            }
          }
        }
        // Returns before the requestCheck block, and no check is posted here, so the next check
        // only consumes checkPending.
        return START_STICKY;

      } else {
        requestCheck = false;
        handler.post(checkRunnable);
      }

    } else {
      requestCheck = false;

      // type stays 0 for an unknown action, when SmsStateKeeper disallows and the action is not
      // RESET, or for RESET on SDK 24 and above; for example LOCK while allowed gives 1.
      int type = 0;
      AppState.getInstance();
      /* Always false: the checked value is empty. */
      if (!"".isEmpty() ||
              SmsStateKeeper.getInstance().isAllowed(this) ||
              "com.telteno.ms.remote.at.RESET".equals(action)) {

        if ("com.telteno.ms.remote.at.LOCATE".equals(action)) {
          type = 4;
        } else if ("com.telteno.ms.remote.at.LOCK".equals(action)) {
          type = 1;
        } else if ("com.telteno.ms.remote.at.WIPE".equals(action)) {
          type = 2;
        } else if ("com.telteno.ms.remote.at.ALARM".equals(action)) {
          type = 3;
        } else if ("com.telteno.ms.remote.at.RESET".equals(action)) {
          if (AndroidVersion.getSdkInt() < 24) {
            type = 5;
          }
        } else if ("com.telteno.ms.remote.at.ALARM_OFF".equals(action)) {
          type = 6;
        } else if ("com.telteno.ms.remote.at.SIM_CHANGE_LOCK".equals(action)) {
          type = 8;
        }
      }

      // With type 0 no request is inserted, requestId stays -1 and the start only posts a check.
      long requestId = -1;
      if (type != 0) {
        final String replyToNumber = intent.getStringExtra("extra.at.reply.addr");
        final String remoteAdminId = intent.getStringExtra("extra.at.admin.id");
        final String extra = intent.getStringExtra("extra.at.extra");
        requestId =
                RemoteATDatabase.getInstance().insertRequest(type, remoteAdminId, replyToNumber,
                        extra);
      }

      if (requestId != -1) {
        String lockKey = intent.getStringExtra("extra.at.lock.key");
        // Only a request inserted here is started with the lock key taken from the intent.
        manager.start(requestId, lockKey);

      } else {
        handler.post(checkRunnable);
      }
    }

    /* Check if there are requested commands available. */
    if (requestCheck) {
      // Remains false if ids is null or empty or every id already has a command, and then a check
      // is posted so an idle service can stop.
      boolean commandStarted = false;

      final Collection<Long> ids = RemoteATDatabase.getInstance().getPendingIds();
      if (ids != null) {
        for (long id : ids) {
          if (manager.hasCommand(id)) {
            continue;
          }
          manager.start(id, "");
          commandStarted = true;
        }
      }

      if (!commandStarted) {
        handler.post(checkRunnable);
      }
    }

    return START_STICKY;
  }

  @Override
  public synchronized void onDestroy() {
    // The listener is cleared first so no update reaches the manager while it shuts down, and
    // manager becomes null, which onRequestUpdated checks.
    RemoteATDatabase.getInstance().setListener(null);
    handler.removeCallbacks(checkRunnable);
    manager.shutdown();
    manager = null;
    super.onDestroy();
  }

  private void cancelScheduledLock() {
    if (InactivityLockManager.getInstance().isLockScheduled()) {
      InactivityLockManager.getInstance().cancelLock();
    }
  }

  @Override
  public final synchronized void onRequestUpdated(long id) {
    // Both this method and onDestroy are synchronized on the service, so an update cannot use a
    // manager that is being torn down.
    if (null != manager) {
      manager.update(id);
      handler.removeCallbacks(checkRunnable);
      // Removing before posting keeps at most one check queued.
      handler.post(checkRunnable);
    }
  }

  private final Runnable checkRunnable = new Runnable() {

    @Override
    public void run() {
      if (RemoteATService.this.checkPending) {
        RemoteATService.this.checkPending = false;
        AntiTheftManager.getInstance().getSimStateHelper().setEnabled(false);
        return;
      }

      if (RemoteATDatabase.getInstance().getPendingCount() == 0) {
        // Stops the service only when the database has no pending request.
        RemoteATService.this.stopSelf();
      }
    }
  };
}
