/*
 * SMS interceptor that reacts to a remote update command. handleSms and handleText both wrap the
 * message in an SmsEntry and pass it to handleUpdateCommand. For cmd_update, that method schedules
 * an app update with no delay, marks the filter result enabled and has the filter manager track
 * the message.
 */
package com.telteno.ms.engine;

import android.content.Context;
import android.telephony.SmsMessage;

import app.core.AppUpdateManager;
import app.core.RemoteCommandParser;
import app.core.SmsInterceptor;
import app.core.SmsFilterManager;
import app.core.SmsFilterResult;
import app.core.SmsEntry;

public class MspPushReceivedHandler implements SmsInterceptor {

    private MobileSecurityApplication application;

    public MspPushReceivedHandler(MobileSecurityApplication application) {
        this.application = application;
    }

    private static boolean handleUpdateCommand(Context context, SmsEntry messageInfo, SmsFilterManager callback, SmsFilterResult result) {
        String command = RemoteCommandParser.parseCommand(context, messageInfo.body, 2);
        if ("cmd_update".equals(command)) {
            AppUpdateManager.getInstance().scheduleUpdate(0L);
            if (result != null) {
                result.enabled = true;
            }
            if (callback != null) {
                callback.trackPending(messageInfo);
            }
            // Returning true tells the caller the message was handled; any other command returns
            // false and leaves result unchanged.
            return true;
        }
        return false;
    }

    @Override
    public final boolean handleSms(MobileSecurityApplication application, SmsMessage message, SmsFilterManager callback, SmsFilterResult result) {
        boolean internalResult = false;
        // A null message is ignored and reported as not handled.
        if (message == null) {
            return internalResult;
        }
        SmsEntry messageInfo = new SmsEntry(message.getOriginatingAddress(), message.getDisplayMessageBody());
        // result is reset to false first, so it ends up true only when the update command matched.
        if (result != null) {
            result.enabled = false;
        }
        internalResult = handleUpdateCommand(application, messageInfo, callback, result);
        return internalResult;
    }

    @Override
    public final boolean handleText(MobileSecurityApplication context, String message) {
        // Plain text has no sender and no filter objects, so only the update gets scheduled.
        SmsEntry messageInfo = new SmsEntry(null, message);
        return handleUpdateCommand(context, messageInfo, null, null);
    }

    @Override
    public final int getPriority() {
        return 3;
    }

}
