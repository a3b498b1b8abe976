package com.telteno.ms.antitheft;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.FinderAlarmSilencerActivity;

/**
 * Rings the alarm at full volume and shows the silencer screen (type 3). The ringing lasts the
 * seconds given with the command (60 when none), until the user silences it, or until ALARM_OFF.
 */
final class AlarmCommand extends ATCommand {
  private static final int MSG_TIMEOUT = 301;
  private static final long DEFAULT_DURATION_MS = 60000L;
  private static AlarmCommand active;

  private Ringtone ringtone;
  private int savedVolume = -1;

  AlarmCommand(ATCommandRequest request) {
    super(request);
  }

  @Override
  void execute() {
    synchronized (AlarmCommand.class) {
      if (active != null && active != this) {
        active.stop(true, false);
      }
      active = this;
    }
    Context context = MobileSecurityApplication.getInstance();
    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audio != null) {
      savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
      audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
    }
    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    if (sound == null) {
      sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }
    ringtone = sound != null ? RingtoneManager.getRingtone(context, sound) : null;
    if (ringtone != null) {
      ringtone.setStreamType(AudioManager.STREAM_ALARM);
      ringtone.play();
    }

    Intent intent = new Intent(context, FinderAlarmSilencerActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("alarm_reset", false);
    context.startActivity(intent);

    handler.sendEmptyMessageDelayed(MSG_TIMEOUT, duration());
    setState(STATE_WAITING);
    onExecuted();
  }

  private long duration() {
    try {
      long seconds = Long.parseLong(request.text != null ? request.text.trim() : "");
      if (seconds > 0) {
        return seconds * 1000L;
      }
    } catch (NumberFormatException e) {
      // no duration given
    }
    return DEFAULT_DURATION_MS;
  }

  @Override
  protected void sendReply() {
    request.reply(getString(R.string.ANTITHEFT_REPLY_SMS_ALARM_MESSAGE), System.currentTimeMillis(), this);
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == MSG_TIMEOUT) {
      stop(true, false);
      return true;
    }
    return super.handleMessage(msg);
  }

  /**
   * Silences the ringing alarm, if any; true when one was ringing. alarmReset is handed on to the
   * silencer screen as it closes.
   */
  static boolean silence(boolean alarmReset) {
    AlarmCommand current;
    synchronized (AlarmCommand.class) {
      current = active;
    }
    if (current == null) {
      return false;
    }
    current.stop(true, alarmReset);
    return true;
  }

  /** Stops ringing, closes the silencer screen and, when asked, completes the request. */
  private void stop(boolean complete, boolean alarmReset) {
    boolean wasRinging;
    synchronized (AlarmCommand.class) {
      wasRinging = active == this;
      if (wasRinging) {
        active = null;
      }
    }
    wasRinging |= releaseResources(false);
    if (wasRinging) {
      Context context = MobileSecurityApplication.getInstance();
      Intent intent = new Intent(context, FinderAlarmSilencerActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("alarm_stopped", true);
      intent.putExtra("alarm_reset", alarmReset);
      context.startActivity(intent);
    }
    if (complete && getState() != STATE_FINISHED) {
      setState(STATE_FINISHED);
      request.complete(this);
    }
  }

  @Override
  void finish() {
    super.finish();
    synchronized (AlarmCommand.class) {
      if (active == this) {
        active = null;
      }
    }
  }

  @Override
  protected boolean releaseResources(boolean shutdown) {
    handler.removeMessages(MSG_TIMEOUT);
    boolean released = false;
    synchronized (this) {
      if (ringtone != null) {
        ringtone.stop();
        ringtone = null;
        released = true;
      }
      if (savedVolume >= 0) {
        AudioManager audio = (AudioManager) MobileSecurityApplication.getInstance()
            .getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
          audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        }
        savedVolume = -1;
      }
    }
    return released;
  }
}
