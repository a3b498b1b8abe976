package com.telteno.ms.antitheft;

import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;

import app.core.DeviceAdminManager;
import app.core.InactivityLockManager;

/**
 * Locks the screen (type 1, or type 8 after a SIM change). A lock key, when one came with the
 * command, becomes the screen-lock password where the platform lets the admin set it. The command
 * then waits for the user to unlock the device.
 */
final class LockCommand extends ATCommand {
  private final boolean replies;

  LockCommand(ATCommandRequest request, boolean replies) {
    super(request);
    this.replies = replies;
  }

  @Override
  void execute() {
    DeviceAdminManager admin = DeviceAdminManager.getInstance();
    if (admin.isAdminActive() && !TextUtils.isEmpty(request.lockKey)) {
      try {
        admin.devicePolicyManager.resetPassword(request.lockKey, 0);
      } catch (RuntimeException e) {
        // Newer platforms let only a device owner set the password; the lock still happens.
      }
    }
    InactivityLockManager.getInstance().scheduleLock();
    if (admin.isAdminActive()) {
      setState(STATE_WAITING);
    }
    onExecuted();
  }

  @Override
  protected void sendReply() {
    String text = replies ? getString(DeviceAdminManager.getInstance().isAdminActive()
        ? R.string.ANTITHEFT_REPLY_SMS_LOCK_MESSAGE : R.string.ANTITHEFT_REPLY_SMS_LOCK_FAILED_MESSAGE) : null;
    request.reply(text, System.currentTimeMillis(), this);
  }
}
