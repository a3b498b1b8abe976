/*
 * Contract for handlers that inspect an incoming SMS message or plain text, given the application
 * and SMS filter manager, each exposing a priority value.
 */
package app.core;

import android.telephony.SmsMessage;

import com.telteno.ms.engine.MobileSecurityApplication;

public interface SmsInterceptor {

    int getPriority();

    boolean handleSms(
        MobileSecurityApplication mobileSecurityApplication,
        SmsMessage smsMessage,
        SmsFilterManager filterManager,
        SmsFilterResult toggle
    );

    boolean handleText(
        MobileSecurityApplication mobileSecurityApplication,
        String text
    );
}
