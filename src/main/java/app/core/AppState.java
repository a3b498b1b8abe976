/*
 * Holds a lazily built singleton that caches the application object and its Resources, plus static
 * checks for feature access and activation. getInstance builds the instance on its first call, so
 * MobileSecurityApplication.getInstance() must already return the application by then. isActivated
 * goes through that instance to read the activation id.
 */
package app.core;

import android.content.res.Resources;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ServiceState;

public final class AppState {

    public static int LEVEL_HIGH = 3;
    private static int LEVEL_LOW = 1;
    private static int LEVEL_MID = 2;

    private static AppState instance = null;

    public MobileSecurityApplication app = null;
    public Resources resources = null;
    public boolean initialized = false;

    private AppState() {
        this.app = MobileSecurityApplication.getInstance();
        this.resources = this.app.getResources();
        this.initialized = false;
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public static boolean isFeatureAllowed(ElapsedPeriod period, ServiceState serviceState) {
        int days = period.periodDays;
        // periodDays is compared with four Category values. Any other period falls back to the
        // service state, which allows only Trial or Free.
        boolean result1 = (days == ElapsedPeriod.Category.FIFTH) || (days == ElapsedPeriod.Category.THIRD) || (days == ElapsedPeriod.Category.FOURTH) || (days == ElapsedPeriod.Category.EIGHTH);
        if (!result1) {
            result1 = (serviceState == ServiceState.Trial) || (serviceState == ServiceState.Free);
        }

        // && binds tighter than ||, so result1 matters only when LEVEL_MID is 0 and LEVEL_LOW is
        // not. With the declared values 1 and 2, the method returns false.
        boolean result2 = (LEVEL_LOW == 0) || (LEVEL_MID == 0) && result1;
        return result2;
    }

    /** True once the product holds an activation id from the update server. */
    public static boolean isActivated() {
        final String activationId = com.telteno.ms.settings.FsmsUpdateInformation.getInstance(getInstance().app).getActivationId();
        return activationId != null && !activationId.isEmpty();
    }

    public static boolean isLocked() {
        String lockedPlanId = "";
        boolean locked = !lockedPlanId.isEmpty();
        boolean empty = "".isEmpty();
        return (locked && empty);
    }
}
