/*
 * Sends an anti-theft reply message to the remote admin over HTTPS or through a ReplySender.
 * send(true) queues sendRunnable, which builds a URL carrying KEY and MESSAGE parameters and
 * treats a non-null response as success. Below SDK 17 a failed upload falls back to send(false),
 * which creates one ReplySender with this object as listener. Both paths end with the request's
 * onResponseSent, or with cancel when there is no request. cancel drops queued handler work and
 * tears down the sender's callbacks and receiver.
 */
package com.telteno.ms.antitheft;

import android.os.Handler;
import android.os.Looper;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.net.URL;
import java.util.Hashtable;

import app.core.AndroidVersion;
import app.core.MmtMessageType;
import app.core.SettingsRequestSender;
import app.core.ReplySender;
import app.core.UpdateRequestBuilder;

final class RequestResponser implements ReplySender.Listener {
  private final String adminId;
  /**
   * Passed to ReplySender, so both post on the looper of the constructing thread and cancel can
   * clear both queues.
   */
  final Handler handler;
  private final String message;
  private final ATCommandRequest request;
  private final MobileSecurityApplication application;
  /**
   * Non-null from send(false) until cancel.
   */
  ReplySender sender;

  RequestResponser(String adminId, String message, ATCommandRequest request) {
    this.adminId = adminId;
    this.message = message;
    this.request = request;

    Looper.myLooper();
    Looper.getMainLooper();
    this.handler = new Handler(Looper.myLooper());
    this.application = MobileSecurityApplication.getInstance();
  }

  final void cancel() {
    // A null token removes every callback and message, including a queued sendRunnable.
    handler.removeCallbacksAndMessages(null);

    if (null != sender) {
      ReplySender replySender = sender;
      replySender.handler.removeCallbacksAndMessages(null);
      if (replySender.receiver != null) {
        // The receiver is cleared after unregistering so a second cancel does not unregister it
        // again.
        replySender.context.unregisterReceiver(replySender.receiver);
        replySender.receiver = null;
      }
      sender = null;
    }
  }

  final void send(boolean checkDelayed) {
    if (checkDelayed) {
      // Removing first means repeated send(true) calls leave one queued upload.
      handler.removeCallbacks(sendRunnable);
      // A zero delay still runs the upload later on the handler's looper, not inside the caller.
      handler.postDelayed(sendRunnable, 0);
      return;
    }

    // Keeps a second ReplySender from starting while one exists.
    if (null == sender) {
      sender = new ReplySender(adminId, message, this, handler);
      sender.send();
    }
  }

  private final Runnable sendRunnable = new Runnable() {
    @Override
    public void run() {
      boolean success = false;
      try {
        SettingsRequestSender transport = new SettingsRequestSender(application);
        String baseUrl =
            transport.builder.getUrl(MmtMessageType.mmtAntitheftResponseMessage);
        UpdateRequestBuilder builder = transport.builder;
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("KEY", FsmsUpdateInformation.getInstance(builder.m_context).getSupportEmail());
        parameters.put("MESSAGE", message);
        String address =
            SettingsRequestSender.buildUrl(baseUrl, UpdateRequestBuilder.encodeParameters(parameters));
        URL url = new URL(address);
        // A null response or any exception leaves success false.
        success = transport.readResponse(transport.network.openConnection(url)) != null;

      } catch (final Exception e) {
        (new StringBuilder("Sending HTTPS AT reply failed")).append(e);

      } finally {
        application.getResources();

        boolean fallback = !success;

        /* On older platforms a failed HTTPS reply is sent again through the reply sender. */
        if (AndroidVersion.getSdkInt() >= 17 ||
                !fallback) {
          if (request != null ) {
            request.onResponseSent(RequestResponser.this);
          } else {
            cancel();
          }

        } else {
          send(false);
        }
      }
    }
  };

  @Override
  public final void onSendFinished() {
    if (request != null) {
      request.onResponseSent(RequestResponser.this);
    } else {
      cancel();
    }
  }

  interface IResponseSentListener {

    void onResponseSent(RequestResponser responser);
  }
}
