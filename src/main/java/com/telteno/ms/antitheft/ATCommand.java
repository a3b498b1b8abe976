package com.telteno.ms.antitheft;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * One remote anti-theft command run for a stored request. execute() does the work and calls
 * onExecuted(), which sends the reply; the request completes once the reply is out, unless the
 * command waits for the user (state 3), in which case finish() ends it.
 */
abstract class ATCommand implements Handler.Callback {
  static final int STATE_CREATED = 0;
  static final int STATE_EXECUTING = 1;
  static final int STATE_REPLYING = 2;
  /* The command waits for the user to unlock the device. */
  static final int STATE_WAITING = 3;
  static final int STATE_FINISHED = 4;

  final ATCommandRequest request;
  final Handler handler;
  private volatile int state = STATE_CREATED;

  ATCommand(ATCommandRequest request) {
    this.request = request;
    this.handler = new Handler(Looper.getMainLooper(), this);
  }

  abstract void execute();

  /** Runs the command; called once by RemoteATManager. */
  final void start() {
    state = STATE_EXECUTING;
    execute();
  }

  /**
   * Frees what the command holds; shutdown is true when the service goes down with the command
   * still live. Returns whether anything was released.
   */
  protected boolean releaseResources(boolean shutdown) {
    return false;
  }

  @Override
  public boolean handleMessage(Message msg) {
    return false;
  }

  /** Sends the command's reply; by default none. */
  protected void sendReply() {
    request.reply(null, System.currentTimeMillis(), this);
  }

  void onExecuted() {
    if (state < STATE_REPLYING) {
      state = STATE_REPLYING;
    }
    sendReply();
  }

  String getString(int resId) {
    return MobileSecurityApplication.getInstance().getString(resId);
  }

  int getState() {
    return state;
  }

  void setState(int state) {
    this.state = state;
  }

  /** Ends a waiting command: it is released and counts as finished. */
  void finish() {
    state = STATE_FINISHED;
    handler.removeCallbacksAndMessages(null);
    releaseResources(false);
  }
}
