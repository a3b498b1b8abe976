/*
 * Handles the button results of the continuous-SMS subscription dialogs. On a confirming result it
 * builds a subscribe or unsubscribe SMS from the current service state, sends it on an
 * SmsSendThread, and waits for this app's sent broadcast. A one-shot BroadcastReceiver and a
 * 20-second timeout Runnable both lock on this handler. Each dismisses the sending dialog and
 * unregisters the receiver, and the receiver also cancels the timeout. A sent SMS records a
 * pending request in ApplicationSettings, while a failed or late send shows the error dialog.
 * dialogId always holds the dialog currently shown so dismissDialog can close it.
 */
package com.telteno.ms.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;

import java.util.ArrayList;

import app.core.Activity2;
import app.core.SmsSendThread;
import app.core.UpdateStatusMonitor;

public class ContinuousSmsSubscriptionDialogHandler implements AppDialog.IDialogListener {

    /**
     * Used for string resources, settings lookups and registering or unregistering the receiver;
     * dialogs are shown on host instead.
     */
    final Activity2 context;
    final Activity2 host;
    private final UpgradeFragment fragment;
    /**
     * Token in the SMS text that is replaced with the activation id before sending.
     */
    private String numberPlaceholder = "$(Number)";
    private String buyConfirmationId = "CONFIRMATION_CONTINUOUS_SMS_BUY";
    private String cancelConfirmationId = "CONFIRMATION_CONTINUOUS_SMS_CANCEL";
    private String legalConfirmationId = "NOTIFICATION_CONTINUOUS_SMS_LEGAL_CONFIRMATION";
    private String pendingNotificationId = "NOTIFICATION_CONTINUOUS_SMS_PENDING";
    private String sendingNotificationId = "NOTIFICATION_CONTINUOUS_SMS_SENDING";
    private String errorId = "ERROR_CONTINUOUS_SMS_FAILED";
    /**
     * Id returned by the last AppDialog show call, or null once dismissDialog has run; the timeout
     * Runnable checks it to see whether the sending dialog is still up.
     */
    String dialogId;

    /**
     * Posted with a 20000 ms delay after each send, and removed again by the receiver once a sent
     * result arrives.
     */
    private class SmsTimeOutRunnable implements Runnable {
        private ContinuousSmsSubscriptionDialogHandler owner;

        private SmsTimeOutRunnable() {
            this.owner = ContinuousSmsSubscriptionDialogHandler.this;
        }

        /**
         * Only delegates to the private constructor; onButtonResult creates it with (byte) 0.
         */
        SmsTimeOutRunnable(byte b) {
            this();
        }

        @Override
        public void run() {
            // Locks on the same monitor as the receiver's onReceive, so the timeout checks and the
            // receiver cleanup never interleave.
            synchronized (this.owner) {
                // No send result arrived in time: treat it as a failed send
                if (this.owner.dialogId == "NOTIFICATION_CONTINUOUS_SMS_SENDING") {
                    this.owner.dismissDialog();
                    this.owner.handler.removeCallbacks(this.owner.timeOutRunnable);
                    // This handler is the error dialog's listener, so its button press comes back
                    // through onButtonResult.
                    this.owner.dialogId = AppDialog.showTypeTwoDialog(107, null, this.owner.errorId, this.owner.host,
                            this.owner);
                    // Unregistering here stops a late sent broadcast from reaching a receiver
                    // whose send has already been treated as failed.
                    this.owner.context.unregisterReceiver(this.owner.receiver);
                }
            }
        }
    }

    /**
     * handler, timeOutRunnable and receiver are replaced on every send and stay null until the
     * first one.
     */
    private Handler handler;
    private SmsTimeOutRunnable timeOutRunnable;
    private BroadcastReceiver receiver;

    public ContinuousSmsSubscriptionDialogHandler(Activity2 context, Activity2 host, UpgradeFragment fragment) {
        this.context = context;
        this.host = host;
        this.fragment = fragment;
    }

    /**
     * Any open dialog is closed first. Only resultCode 2 can start a send, and then only for the
     * buy, cancel or legal-confirmation tags.
     */
    @Override
    public final void onButtonResult(int resultCode, String tag) {
        dismissDialog();
        boolean isBuy = "CONFIRMATION_CONTINUOUS_SMS_BUY".equals(tag);
        boolean isCancel = "CONFIRMATION_CONTINUOUS_SMS_CANCEL".equals(tag);

        if (resultCode == 2) {
            if (isBuy) {
                context.getResources();
                String legalText = "";
                if (!legalText.isEmpty()) {
                    Bundle args = new Bundle();
                    args.putInt("positive_button_res_id", R.string.CONTINUE);
                    dialogId = AppDialog.showTypeSevenDialog(606, args, this.legalConfirmationId, this.host, this);
                    return;
                }
            }
            if (resultCode == 2 && (isBuy || isCancel || "NOTIFICATION_CONTINUOUS_SMS_LEGAL_CONFIRMATION".equals(tag))) {
                FsmsUpdateInformation fsmsUpdateInformation = FsmsUpdateInformation.getInstance(context);
                // The text depends on the state when the button is pressed. For example,
                // Subscribed picks the unsubscribe text and any other state picks the subscribe
                // text, and in both cases the number placeholder becomes the activation id.
                ServiceState currentServiceState = UpdateStatusMonitor.getInstance().getServiceState();
                String message = context
                        .getString(currentServiceState == ServiceState.Subscribed
                                ? R.string.SMS_CONFIRMED_SUBSCRIPTION_UNSUBSCRIBE_SMS
                                : R.string.SMS_CONFIRMED_SUBSCRIPTION_SUBSCRIBE_SMS)
                        .replace(this.numberPlaceholder, fsmsUpdateInformation.getActivationId());
                // The destination number is read from the update information store.
                String sendToNumber = FsmsUpdateInformation.getInstance(context)
                        .getInfoXmlValue(25);
                if (sendToNumber == null || sendToNumber.length() == 0) {
                    context.getResources();
                    sendToNumber = "";
                }

                // A fresh receiver is made for each send. getResultCode() of -1 is
                // Activity.RESULT_OK, which the platform reports when the SMS left the device.
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        synchronized (ContinuousSmsSubscriptionDialogHandler.this) {
                            boolean smsSent = getResultCode() == -1;
                            dismissDialog();
                            handler.removeCallbacks(timeOutRunnable);
                            if (smsSent) {
                                ServiceState currentServiceState = UpdateStatusMonitor.getInstance()
                                        .getServiceState();
                                // The state is read again when the result arrives. If the service
                                // is still Subscribed, an unsubscribe was sent and 2 is stored;
                                // any other state stores 1.
                                int pendingState = (currentServiceState == ServiceState.Subscribed) ? 2 : 1;
                                ApplicationSettings.getInstance().setSmsConfirmedSubscriptionPendingRequest(pendingState);
                            } else {
                                dialogId = AppDialog.showTypeTwoDialog(107, null, errorId, host,
                                        ContinuousSmsSubscriptionDialogHandler.this);
                            }
                            // The receiver unregisters itself after its first result, so each
                            // registration handles exactly one send.
                            context.unregisterReceiver(receiver);
                        }
                    }
                };
                // The receiver is registered before the sender thread starts, so a quick result
                // broadcast is not lost.
                // Only this app sends the action, so the receiver is not exported (a flag that
                // Android 13 and later require).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, new IntentFilter("manual_sms_confirmed_subscription"),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, new IntentFilter("manual_sms_confirmed_subscription"));
                }

                final ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                final Intent sentIntent = new Intent("manual_sms_confirmed_subscription");
                // Limiting the broadcast to this package matches the not-exported receiver
                // registered above.
                sentIntent.setPackage(context.getPackageName());
                // FLAG_ONE_SHOT lets this PendingIntent fire only once, which gives one sent
                // result per send. Android 12 and later require the mutability flag.
                final PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                sentIntents.add(sentPI);

                // The handler is created on the calling thread and the 20000 ms (20 s) timeout is
                // posted right after the thread starts. The sending dialog id is then stored so
                // the receiver or the timeout can dismiss it.
                new SmsSendThread(sendToNumber, message, sentIntents).start();
                this.handler = new Handler();
                this.timeOutRunnable = new SmsTimeOutRunnable((byte) 0);
                this.handler.postDelayed(this.timeOutRunnable, 20000);
                dialogId = AppDialog.showTypeOneDialog(2, sendingNotificationId, host, this);
            }
        }
        // The fragment is told about every button result, whatever its code or tag.
        if (fragment != null) {
            fragment.onPurchaseOperationStarted();
        }
    }

    @Override
    public final void onOtherButton(int requestCode, String tag) {
    }

    /**
     * With an open dialog, passes null to attachActivity before dismissing it. dialogId is always
     * cleared, so a repeat call does nothing.
     */
    private void dismissDialog() {
        if (dialogId != null) {
            AppDialog.attachActivity(dialogId, host, null);
            AppDialog.dismissDialog(dialogId, host);
        }
        dialogId = null;
    }
}
