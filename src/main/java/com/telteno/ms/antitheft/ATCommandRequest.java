package com.telteno.ms.antitheft;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

/**
 * A stored remote request as a command sees it: who sent it, where the reply goes and the text
 * that came with it. Replies go out on their own thread, since the HTTPS reply blocks.
 */
final class ATCommandRequest implements RequestResponser.IResponseSentListener {
  private static HandlerThread replyThread;

  final long id;
  final int type;
  final String adminId;
  final String replyTo;
  /** The text that came with the command (extra.at.extra). */
  final String text;
  /** The lock key that came with a lock command; empty for resumed requests. */
  final String lockKey;
  private ATCommand command;
  private RequestResponser responser;
  long replyTime;

  ATCommandRequest(long id, int type, String adminId, String replyTo, String text, String lockKey) {
    this.id = id;
    this.type = type;
    this.adminId = adminId;
    this.replyTo = replyTo;
    this.text = text;
    this.lockKey = lockKey;
  }

  private static synchronized Handler replyHandler() {
    if (replyThread == null) {
      replyThread = new HandlerThread("ATReply");
      replyThread.start();
    }
    return new Handler(replyThread.getLooper());
  }

  /**
   * Sends the reply text for the command: over HTTPS for an admin request, by SMS otherwise. A
   * null text, or no one to reply to, completes the reply at once.
   */
  void reply(final String replyText, long timeMillis, ATCommand cmd) {
    synchronized (this) {
      this.command = cmd;
      this.replyTime = timeMillis;
    }
    if (replyText == null || TextUtils.isEmpty(replyTo)) {
      onResponseSent(null);
      return;
    }
    replyHandler().post(new Runnable() {
      @Override
      public void run() {
        RequestResponser r = new RequestResponser(replyTo, replyText, ATCommandRequest.this);
        synchronized (ATCommandRequest.this) {
          responser = r;
        }
        r.send(adminId != null);
      }
    });
  }

  @Override
  public void onResponseSent(RequestResponser sent) {
    ATCommand cmd;
    synchronized (this) {
      if (sent != null) {
        sent.cancel();
      }
      if (responser == sent) {
        responser = null;
      }
      cmd = command;
    }
    // A command that waits for the user stays stored until it is finished.
    if (cmd != null && cmd.getState() == ATCommand.STATE_WAITING) {
      return;
    }
    complete(cmd);
  }

  /** Marks the request done: it leaves the database, which tells the service. */
  void complete(ATCommand cmd) {
    RequestResponser pending;
    synchronized (this) {
      pending = responser;
      responser = null;
    }
    if (pending != null) {
      pending.cancel();
    }
    if (cmd != null) {
      cmd.setState(ATCommand.STATE_FINISHED);
    }
    RemoteATDatabase.getInstance().removeRequest(id);
  }
}
