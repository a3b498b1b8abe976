package app.core;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.telteno.ms.settings.ApplicationSettings;

/**
 * The device's locate state: whether it can be located, whether the user is signed in to the
 * online service, and starting a remote locate.
 */
public final class AccountState {
    private final Context context;

    public AccountState(Context context) {
        this.context = context;
    }

    /** A location provider is on, so a locate command can find the device. */
    public boolean isLocated() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Signed in to the online service: a service activation code is stored. */
    public boolean isSignedIn() {
        return !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(
                ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
    }

    public void locate(String replyTo, String adminId) {
        RemoteATIntents.start(context, "LOCATE", replyTo, adminId, null, null);
    }
}
