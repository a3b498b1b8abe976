/*
 * Keeps Anti-Theft feature state in step with the device admin right being granted, about to be
 * revoked, revoked, and with the device password changing. onDisableRequested computes the static
 * flags, chiefly antiTheftOnly, which onDisabled and a later onEnabled read, so those flags are
 * only as current as the last disable request. Each feature check counts a feature as active when
 * either its primary or its secondary resource flag is true and the feature reports itself
 * activated. Feature changes go out through FeatureSettings.postFeatureChange, keyed by the
 * feature's ordinal.
 */
package com.telteno.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.ui.AntiTheftSettingUpActivity;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.PackageHelper;

/**
 * Responsible for handling Anti-Theft related actions on the device admin rights state changes,
 * in particular enabling/disabling.
 */
public class OnDeviceAdminActionReceiver extends DeviceAdminReceiver {
    /**
     * Set in onDisableRequested and read by onEnabled and onDisabled; static so it outlives this
     * receiver instance within the process, volatile so each callback sees the latest write.
     */
    private static volatile boolean antiTheftOnly;
    private static volatile boolean finderLockRequested;
    private static volatile boolean removalPending;

    @Override
    public void onEnabled(Context context, Intent intent) {
        // Returns early while Anti-Theft setup is in progress, so nothing is posted during setup.
        if (AntiTheftSettingUpActivity.isSetupInProgress()) {
            return;
        }
        final FeatureType antiTheftFeature = FeatureType.ANTI_THEFT;
        boolean anyAntiTheft = (context.getResources().getBoolean(antiTheftFeature.primaryResId)
                && antiTheftFeature.isActivated(context))
                || (context.getResources().getBoolean(antiTheftFeature.secondaryResId)
                && antiTheftFeature.isActivated(context));

        // Turns Anti-Theft back on only if the last disable request found it the sole active
        // feature and an FSMS password exists; e.g. Anti-Theft active and Finder inactive at
        // revoke time, then admin granted again with a password set, posts true.
        if (anyAntiTheft && antiTheftOnly && FSMSPasswordUtility.isPasswordSet()) {
            FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), true);
        }

        final FeatureType parentalControlFeature = FeatureType.PARENTAL_CONTROL;
        if (!(context.getResources().getBoolean(parentalControlFeature.primaryResId)
                && parentalControlFeature.isActivated(context))
                && context.getResources().getBoolean(parentalControlFeature.secondaryResId)) {
            parentalControlFeature.isActivated(context);
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        final FeatureType finderFeature = FeatureType.FINDER;
        final FeatureType antiTheftFeature = FeatureType.ANTI_THEFT;

        // True when Anti-Theft is enabled and Finder is active through neither its primary nor its
        // secondary resource.
        antiTheftOnly = (antiTheftFeature.isEnabled(context)
                && !((context.getResources().getBoolean(finderFeature.primaryResId)
                        && finderFeature.isActivated(context))
                || (context.getResources().getBoolean(finderFeature.secondaryResId)
                        && finderFeature.isActivated(context))));

        removalPending = false;
        boolean finderLockAvailable = false;
        // The Finder lock prompt applies only if Finder is enabled, LOCK is among the remote
        // handler's enabled commands, and the manager reports LOCK as supported.
        if (finderFeature.isEnabled(context)) {
            AntiTheftManager antiTheftManager = AntiTheftManager.getInstance();
            boolean requestsLocking = antiTheftManager.getRemoteCommandHandler()
                    .getEnabledCommands().contains(AntiTheftSettings.Command.COMMAND_LOCK);
            if (requestsLocking) {
                finderLockAvailable = antiTheftManager.isCommandSupported(
                        AntiTheftSettings.Command.COMMAND_LOCK);
            }
        }
        finderLockRequested = finderLockAvailable;
        // -1 means no prompt; the Finder message wins when both cases apply, and returning null
        // lets the system disable the admin without showing any warning text.
        int promptMessageId = -1;
        if (finderLockRequested) {
            promptMessageId = R.string.REMOVE_DEVICE_ADMIN_CONFIRMATION_FINDER;
        } else if (antiTheftOnly) {
            promptMessageId = R.string.REMOVE_DEVICE_ADMIN_CONFIRMATION_AT;
        }
        if (promptMessageId == -1) {
            return null;
        }
        return context.getString(promptMessageId);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        // If an uninstall was requested, the feature state is left as it is.
        if (PackageHelper.isUninstallRequested()) {
            return;
        }
        // Mirrors onEnabled: Anti-Theft is switched off only when the preceding disable request
        // found it the sole active feature.
        if (antiTheftOnly) {
            FeatureSettings.getInstance().postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), false);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        // Re-enable the Anti-Theft policy when Anti-Theft or Finder is active.
        final FeatureType antiTheftFeature = FeatureType.ANTI_THEFT;
        final FeatureType finderFeature = FeatureType.FINDER;
        // These checks use the application context rather than the context passed to the receiver.
        final Context app = MobileSecurityApplication.getInstance();
        boolean anyAntiTheft = (app.getResources().getBoolean(antiTheftFeature.primaryResId)
                && antiTheftFeature.isActivated(app))
                || (app.getResources().getBoolean(antiTheftFeature.secondaryResId)
                && antiTheftFeature.isActivated(app));
        // The policy is re-enabled if Anti-Theft is active or, failing that, Finder is; with
        // neither active the method returns.
        if (!anyAntiTheft) {
            final Context finderApp = MobileSecurityApplication.getInstance();
            boolean anyFinder = (finderApp.getResources().getBoolean(finderFeature.primaryResId)
                    && finderFeature.isActivated(finderApp))
                    || (finderApp.getResources().getBoolean(finderFeature.secondaryResId)
                    && finderFeature.isActivated(finderApp));
            if (!anyFinder) {
                return;
            }
        }
        AntiTheftManager manager = AntiTheftManager.getInstance();
        manager.getPolicy().setEnabled(true);
    }
}
