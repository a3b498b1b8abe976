package app.core;

import android.content.Context;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

/**
 * Registers this phone's number (MSISDN) with the service: an SMS carrying the activation id goes
 * to the service number from info.xml, and the server takes the number from the sender.
 */
public final class MsisdnRegistrationHelper {
    private MsisdnRegistrationHelper() {
    }

    /** Nothing is sent without a service number or an activation id. */
    public static void startRegistration(Context context) {
        FsmsUpdateInformation information = FsmsUpdateInformation.getInstance(context);
        String number = information.getInfoXmlValue(25);
        String activationId = information.getActivationId();
        if (number == null || number.length() == 0 || activationId == null || activationId.length() == 0) {
            return;
        }
        ApplicationSettings.getInstance().setPendingSmsRegistrationAction(ApplicationSettings.SmsRegistrationAction.NONE);
        new SmsSendThread(number, activationId, null).start();
    }
}
