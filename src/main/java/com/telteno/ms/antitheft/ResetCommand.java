/*
 * Handles the remote reset command. execute shows ResetWarningActivity, enables the SIM state
 * helper, posts anti-theft and parental control as disabled, then sends resetMessage to the
 * command's handler. handleMessage, on that message, opens the setting-changed screen if
 * anti-theft still reports enabled and completes the request, passing other messages to ATCommand.
 */
package com.telteno.ms.antitheft;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.ui.SettingChangedNotificationActivity;

import app.core.AntiTheftManager;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.ResetWarningActivity;

final class ResetCommand extends ATCommand {
  private final int resetMessage;

  public ResetCommand(ATCommandRequest request) {
    super(request);
    // Fixed at 400 and used only as the message code that handleMessage matches.
    this.resetMessage = 400;
  }

  @Override
  final void execute() {
    AntiTheftManager antiTheft = AntiTheftManager.getInstance();
    antiTheft.getPolicy().attach(antiTheft);
    Intent intent = new Intent(antiTheft.app, ResetWarningActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    antiTheft.app.startActivity(intent);
    antiTheft.getSimStateHelper().setEnabled(true);
    FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
    FeatureSettings.getInstance()
        .postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);

    // Completion is deferred to handleMessage through the handler, so it runs after execute
    // returns.
    handler.sendEmptyMessage(resetMessage);
  }

  @Override
  protected final boolean releaseResources(boolean isBoot) {
    // Nothing is released here, and false is returned for any isBoot.
    return false;
  }

  @Override
  public final boolean handleMessage(Message msg) {
    if (msg.what == resetMessage) {
      final MobileSecurityApplication application = MobileSecurityApplication.getInstance();
      // Checked when the message is handled, after the feature change posts were made in execute.
      if (FeatureType.ANTI_THEFT.isEnabled(application)) {
        Context localContext = MobileSecurityApplication.getInstance();
        Intent intent = new Intent(localContext, SettingChangedNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_setting_notification_type", 50002);
        localContext.startActivity(intent);
      }
      // The request is completed whether or not the notification screen was started.
      request.complete(this);
      return true;

    } else {
      return super.handleMessage(msg);
    }
  }
}
