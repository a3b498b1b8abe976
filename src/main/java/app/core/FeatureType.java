package app.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.telteno_pc.R;

/**
 * The protection features. Their ordinals travel in messages and settings (FeatureSettings
 * postFeatureChange/applyFeature), so the order is fixed.
 *
 * primaryResId and secondaryResId are the bool resources that put the feature into a build;
 * configResId says whether its upgrade item is shown. A feature is available when one of the two
 * build flags is set and the device supports it, licensed when the service state is not Undefined,
 * Expired or Free (FeatureSettings), enabled when the user has switched it on, and active (on) when
 * it is available, licensed and enabled. The Checker asks whether a feature can be used: available
 * and licensed, in either switch state.
 */
public enum FeatureType {
    ANTI_VIRUS(R.bool.feature_anti_virus, R.bool.feature_anti_virus_alt, R.bool.upgrade_anti_virus),
    APPLICATION_PRIVACY(R.bool.feature_application_privacy, R.bool.feature_application_privacy_alt, R.bool.upgrade_application_privacy),
    ANTI_THEFT(R.bool.feature_anti_theft, R.bool.feature_anti_theft_alt, R.bool.upgrade_anti_theft),
    BROWSING_PROTECTION(R.bool.feature_browsing_protection, R.bool.feature_browsing_protection_alt, R.bool.upgrade_browsing_protection),
    PARENTAL_CONTROL(R.bool.feature_parental_control, R.bool.feature_parental_control_alt, R.bool.upgrade_parental_control),
    CALL_BLOCKER(R.bool.feature_call_blocker, R.bool.feature_call_blocker_alt, R.bool.upgrade_call_blocker),
    FINDER(R.bool.feature_finder, R.bool.feature_finder_alt, R.bool.upgrade_finder),
    YOUNITED(R.bool.feature_younited, R.bool.feature_younited_alt, R.bool.upgrade_younited);

    public final int primaryResId;
    public final int secondaryResId;
    public final int configResId;

    FeatureType(int primaryResId, int secondaryResId, int configResId) {
        this.primaryResId = primaryResId;
        this.secondaryResId = secondaryResId;
        this.configResId = configResId;
    }

    /**
     * Whether the device can run the feature: anti-theft and the call blocker work over the
     * phone network.
     */
    public boolean isSupported(Context context) {
        switch (this) {
            case ANTI_THEFT:
            case CALL_BLOCKER:
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
            default:
                return true;
        }
    }

    /** In this build (either build flag) and supported by the device. */
    public boolean isAvailable(Context context) {
        return (context.getResources().getBoolean(primaryResId) || context.getResources().getBoolean(secondaryResId))
                && isSupported(context);
    }

    public boolean isAllowed(Context context) {
        return isAvailable(context);
    }

    /** On: available, licensed and switched on. */
    public boolean isActive(Context context) {
        return isActivated(context) && isEnabled(context);
    }

    /** Available and licensed: the service state is not Undefined, Expired or Free. */
    public boolean isActivated(Context context) {
        if (!isAllowed(context)) {
            return false;
        }
        ServiceState state = UpdateStatusMonitor.getInstance().getServiceState();
        return state != ServiceState.Expired && state != ServiceState.Undefined && state != ServiceState.Free;
    }

    /** The user's stored switch of the feature. */
    public boolean isEnabled(Context context) {
        switch (this) {
            case ANTI_VIRUS:
                return ApplicationSettings.getInstance().isVirusScanUponInstallation();
            case BROWSING_PROTECTION:
                return ApplicationSettings.getInstance().isBrowsingProtectionEnabled();
            case ANTI_THEFT:
            case FINDER:
                return AntiTheftManager.getInstance().getRemoteCommandHandler().isEnabled();
            case PARENTAL_CONTROL:
                return ParentalControlDb.getInstance().isParentalControlEnabled();
            case CALL_BLOCKER:
                return SettingsProvider.getInt(context, "c0") == 1;
            default:
                // Application privacy and younited have no switch of their own.
                return isAvailable(context);
        }
    }

    /** Active: available, licensed and switched on. */
    public boolean isEnabledFor(Context context) {
        return isActive(context);
    }

    /**
     * The checks asked with the feature as an argument.
     */
    public static final class Checker {
        private static final Checker instance = new Checker();

        public static Checker getInstance() {
            return instance;
        }

        /** The feature's page can be used: available and licensed, switched on or off. */
        public boolean isEnabled(Context context, FeatureType feature) {
            return feature.isActivated(context);
        }

        public boolean isEnabledFor(Context context, FeatureType feature) {
            return feature.isEnabledFor(context);
        }

        public boolean isAvailable(Context context, FeatureType feature) {
            return feature.isAvailable(context);
        }

        public boolean isActive(Context context, FeatureType feature) {
            return feature.isActivated(context);
        }

        public boolean isAllowed(Context context, FeatureType feature) {
            return feature.isAllowed(context);
        }

        /** A feature can be switched on when it is available and licensed. */
        public boolean canEnable(Context context, FeatureType feature) {
            return feature.isActivated(context);
        }
    }
}
